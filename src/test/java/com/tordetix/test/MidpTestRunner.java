package com.tordetix.test;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the J2ME layer inside its sandbox. Robolectric leaves every javax.* class to
 * the JVM's own class loader, where javax.microedition.lcdui, midlet, rms and io would meet a
 * plain android.jar and a second copy of the project's statics. This runner has the sandbox load
 * them too; the khronos GL interfaces stay shared, as Robolectric has them.
 */
public class MidpTestRunner extends RobolectricTestRunner {
	public MidpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new Midp(super.createClassLoaderConfig(method));
	}

	private static class Midp extends InstrumentationConfiguration {
		Midp(InstrumentationConfiguration c) {
			super(get(c, "classNameTranslations"), get(c, "interceptedMethods"), get(c, "instrumentedPackages"),
					get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"),
					get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"), get(c, "classesToNotInstrumentRegex"));
		}

		@SuppressWarnings("unchecked")
		private static <T> T get(InstrumentationConfiguration c, String name) {
			try {
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(c);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Robolectric's configuration has no " + name, e);
			}
		}

		@Override
		public boolean shouldAcquire(String name) {
			return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
					|| super.shouldAcquire(name);
		}
	}
}
