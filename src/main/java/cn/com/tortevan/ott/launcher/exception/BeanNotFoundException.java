package cn.com.tortevan.ott.launcher.exception;

/**
 * 
 *<b><code>BeanNotFoundException</code></b>
 *<p>
 * 信息没有找到异常，当从数据库中获取不到相应信息时则返回此异常
 */
public class BeanNotFoundException extends Exception {

	/** 系统定义生成的serialVersionUID*/
	private static final long serialVersionUID = -1816280690120438744L;

}
