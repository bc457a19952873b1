package com.nortaro.fruitlink;

/**
 * Easing curves: each takes the elapsed time t, the begin value b, the change c and the duration
 * d, and answers the value at t.
 */
public class Animation {
	/**
	 * Overshoot of easeInBack: with c > 0 the curve first dips below b, then rises to b + c at t =
	 * d.
	 */
	private static final double BACK = 1.70158;

	public static void init() {
		// The curves are computed on demand: there is nothing to prepare.
	}

	public static float easeLinear(double t, double b, double c, double d) {
		// A zero d gives infinity or NaN here, not an exception.
		return (float) (c * t / d + b);
	}

	public static float easeInQuad(double t, double b, double c, double d) {
		t /= d;
		return (float) (c * t * t + b);
	}

	public static float easeOutQuad(double t, double b, double c, double d) {
		t /= d;
		return (float) (-c * t * (t - 2) + b);
	}

	public static float easeOutCubic(double t, double b, double c, double d) {
		t = t / d - 1;
		return (float) (c * (t * t * t + 1) + b);
	}

	public static float easeInBack(double t, double b, double c, double d) {
		t /= d;
		return (float) (c * t * t * ((BACK + 1) * t - BACK) + b);
	}

	public static float easeInOutElastic(double t, double b, double c, double d) {
		// Both ends are clamped, so t at or outside 0..d answers exactly b or b + c.
		if (t <= 0) {
			return (float) b;
		}
		t /= d / 2;
		if (t >= 2) {
			return (float) (b + c);
		}
		// The period is 0.45 of the duration. The phase s = p / 4 makes both branches meet at b +
		// c / 2 in the middle.
		double p = d * 0.3 * 1.5;
		double s = p / 4;
		t -= 1;
		if (t < 0) {
			return (float) (-0.5 * c * Math.pow(2, 10 * t) * Math.sin((t * d - s) * 2 * Math.PI / p) + b);
		}
		return (float) (c * Math.pow(2, -10 * t) * Math.sin((t * d - s) * 2 * Math.PI / p) * 0.5 + c + b);
	}

	/** Out to b + c at half the duration and back to b at its end: a pulse. */
	public static float easeInOutZoom(double t, double b, double c, double d) {
		// Example with d = 0.2: t = 0.1 gives b + c, and t = 0.05 gives about b + 0.707c.
		return (float) (c * Math.sin(Math.PI * t / d) + b);
	}
}
