/*
 * Finds the first generic type argument a class inherits by walking its generic superclass chain,
 * falling back to generic interfaces, and replacing type variables with types bound further down
 * the chain. resolveSuperType picks between the interface path and the chain walk, and the private
 * helpers each read one level. The class also keeps a main-looper handler for running work on the
 * UI thread.
 */
package com.zaltatro.fanxing.allinone.base.net.service.util;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.allinone.base.net.service.type.ParameterizedTypeImpl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class GenericTypes {
    /**
     * 获取类的第一个泛型参数类型。
     * 直接继承Object的类从其实现的接口中解析，否则沿父类链逐级向上解析。
     *
     * @param clz 要解析的类
     * @return 解析出的类型，无法解析时返回null
     */
    public static Type resolveSuperType(Class<?> clz) {
        Type rs = null;
        if (clz == null || clz == Object.class) {
            return null;
        }
        // A class that extends Object directly has no generic superclass to read, so only its
        // interfaces are checked.
        if (clz.getSuperclass() == Object.class) {
            rs = resolveInterfaceTypeArgument(clz);
        } else {
            rs = resolveTypeArgument(clz);
        }
        return rs;
    }

    /**
     * Walks upward one class per loop, with pre holding the argument found one level below.
     * Example: Foo extends Base<String>, Base<T> extends Wrapper<T>, Wrapper extends Object. Foo
     * gives String. Base gives T, which is replaced by String. Wrapper gives nothing and has no
     * generic interface, so String is returned.
     */
    private static Type resolveTypeArgument(Class<?> clz) {
        Type pre = null;
        Type result = null;
        while (true) {
            Type argument = resolveSuperclassTypeArgument(clz);
            if (argument instanceof TypeVariable) {
                //当前参数是一个泛型TypeVariable,用上一级的类型Type替代
                argument = pre;
            } else if (argument == null && clz.getSuperclass() != Object.class) {
                //当前层没有解析到类型，丢弃已有结果，继续向上解析
                result = null;
            } else {
                if (argument == null) {
                    //父类是Object，尝试解析接口
                    argument = resolveInterfaceTypeArgument(clz);
                    if (argument == null) {
                        //直接返回最后一次解析到的类型
                        return result;
                    }
                }
                if (pre == null) {
                    result = argument;
                } else {
                    // The level below bound a type, so it is wrapped in this level's raw type: if
                    // Base<T> extends Wrapper<List<T>> and Foo bound String, the result becomes
                    // List<String>.
                    if (argument instanceof ParameterizedType) {
                        argument = ((ParameterizedType) argument).getRawType();
                    }
                    result = new ParameterizedTypeImpl(argument, new Type[]{pre});
                }
            }
            clz = clz.getSuperclass();
            if (clz == Object.class) {
                //停止在 Object 类
                return result;
            }
            pre = argument;
        }
    }

    /**
     * Returns the first argument of the first parameterized interface, in declaration order, that
     * has any arguments.
     */
    private static Type resolveInterfaceTypeArgument(Class<?> clz) {
        Type[] types = clz.getGenericInterfaces();
        if (types == null || types.length <= 0) {
            return null;
        }
        for (Type t : types) {
            if (t instanceof ParameterizedType) {
                Type[] array = ((ParameterizedType) t).getActualTypeArguments();
                if (array != null && array.length > 0) {
                    return array[0];
                }
            }
        }
        return null;
    }

    private static Type resolveSuperclassTypeArgument(Class<?> child) {
        if (child == null) {
            return null;
        }
        if (child == Object.class) {
            return null;
        }
        Type superType = child.getGenericSuperclass();

        // check if we have a ParameterizedType as superType
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }

        // check if the superclass takes any arguments
        Type[] typeArguments = ((ParameterizedType) superType).getActualTypeArguments();
        if (typeArguments == null || typeArguments.length <= 0) {
            return null;
        }

        // return the first one
        return typeArguments[0];
    }

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 保证run()方法在主线程中执行
     */
    public static void runOnMainThread(Runnable run) {
        // On the main thread the runnable runs at once, before this returns; otherwise it is
        // queued and runs later, so callers must not assume it has already run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

}
