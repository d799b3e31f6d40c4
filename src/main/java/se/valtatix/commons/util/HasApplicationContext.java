/*
 * Stores application-wide objects under string keys, with subclasses supplying the actual storage.
 * getBean and registerBean key objects by their fully qualified class name, so each class holds at
 * most one instance. NULL stores nothing and returns null for every key.
 */
package se.valtatix.commons.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HasApplicationContext
{
	private static final Logger LOG = LoggerFactory.getLogger(HasApplicationContext.class);

	public static final HasApplicationContext NULL = new HasApplicationContext()
	{
		@Override
		public Object getApplicationAttribute(String key)
		{
			return null;
		}

		@Override
		public void setApplicationAttribute(String key, Object value)
		{
		}
	};

	public abstract Object getApplicationAttribute(String key);

	public abstract void setApplicationAttribute(String key, Object value);

	public final <T> T getBean(Class<T> clazz)
	{
		// Unchecked cast: a value stored under this class name with another type fails with
		// ClassCastException where the caller uses it, and a missing entry is logged and returned
		// as null.
		T t = (T)getApplicationAttribute(clazz.getName());
		if (t == null)
		{
			LOG.warn("Couldn't find bean for class " + clazz.getName());
		}
		return t;
	}

	public final <T> void registerBean(Class<T> clazz, T instance)
	{
		setApplicationAttribute(clazz.getName(), instance);
	}
}
