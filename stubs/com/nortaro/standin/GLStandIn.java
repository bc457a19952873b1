// Renderer stand-in: the host here has no GPU, so the GL calls draw nothing. It answers what
// libGDX asks of a driver: a version string, fresh handles, and shaders that compile and link.
package com.nortaro.standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class GLStandIn implements InvocationHandler {
	private final AtomicInteger handles = new AtomicInteger();

	/** A stand-in of the given GL interface: GL20, or the GL10 that the renderer callbacks take. */
	public static <T> T create(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new GLStandIn()));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			int pname = (Integer) args[1];
			// Compile and link always succeed here, while a real driver reports 0 when they fail.
			boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
			((IntBuffer) args[2]).put(0, ok ? 1 : 0);
			return null;
		}
		if (name.startsWith("glCreate") || name.startsWith("glGen")) {
			if (type == int.class) {
				return handles.incrementAndGet();
			}
			if (args != null && args.length > 1 && args[1] instanceof IntBuffer) {
				IntBuffer buffer = (IntBuffer) args[1];
				for (int i = buffer.position(); i < buffer.limit(); i++) {
					buffer.put(i, handles.incrementAndGet());
				}
			}
		}
		if (type == String.class) {
			return "OpenGL ES 2.0";
		}
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
