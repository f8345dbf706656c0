/*
 * Finds and calls methods by name through reflection. It searches the declared methods of the
 * object's class and then each superclass, so private and inherited methods can both be reached.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 获取指定的方法，会沿继承链向上查找各类中声明的方法
     *
     * @param instance Java 对象
     * @param name     方法名
     * @param argTypes 参数类型
     * @return 方法对象，找不到时返回 null
     */
    public static Method findMethod(Object instance, String name, Class<?>... argTypes) {
        Class cls = instance.getClass();

        // The walk stops before Object, so a method declared only on Object is never found.
        // instance must be non-null.
        while (cls != Object.class) {

            // 查找当前类中声明的方法
            try {
                return cls.getDeclaredMethod(name, argTypes);
            } catch (Exception ex) {
                cls = cls.getSuperclass();
                continue;
            }
        }

        return null;
    }

    public static Object invokeMethod(Object instance, String name, Class<?>[] argTypes, Object[] argValues) {
        Method method = findMethod(instance, name, argTypes);
        if (method != null) {
            try {
                // setAccessible allows private or protected methods to be called. A null return
                // can mean no method was found, the call failed, the method is void or it returned
                // null.
                method.setAccessible(true);
                return method.invoke(instance, argValues);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
