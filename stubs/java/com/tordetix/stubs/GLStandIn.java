package com.tordetix.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, not a renderer: a GL10 that draws nothing. glGenTextures hands out
 * texture names 1, 2, 3... and every call is counted under the method's name. The tests and the
 * start commands play the GL thread with it, since Robolectric's GLSurfaceView never creates a
 * surface.
 */
public class GLStandIn implements InvocationHandler {
	private final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();
	private int nextTexture = 1;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, this);

	public int count(String method) {
		Integer n = calls.get(method);
		return n == null ? 0 : n;
	}

	public Map<String, Integer> calls() {
		return calls;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class)
			return method.invoke(this, args);
		calls.merge(method.getName(), 1, Integer::sum);
		if (method.getName().equals("glGenTextures")) {
			int n = (Integer) args[0];
			int[] names = (int[]) args[1];
			int offset = (Integer) args[2];
			for (int i = 0; i < n; i++)
				names[offset + i] = nextTexture++;
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		// glGetString returns null here, where a real GL10 returns a string.
		return null;
	}
}
