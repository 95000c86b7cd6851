package cn.com.tortevan.ott.launcher.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Add this annotation to all the filed we want to persist
 * to our database. Fields we can support including basic type
 *  5种基本类型 int/long/double/boolean/String 
 *  and Collection<String>
 *
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persistence { }
