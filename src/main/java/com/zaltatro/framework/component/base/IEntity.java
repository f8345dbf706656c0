package com.zaltatro.framework.component.base;

import java.io.Serializable;

/**
 * 实体对象声明，区分当前对象是否为实体对象
 * 
 */
public interface IEntity extends Serializable {
}
