package com.seldevan.common.course;

/**
 * 教程条目。BbgConfig.getCourse() 只用作数组元素类型，本应用没有教程。
 */
public class BeanCourse {
}
