/*
 * A frame-driven visual effect that is drawn each frame, polled for completion and repositionable.
 */
package com.nortaro.fruitlink;

public interface IEffect {
	public void render();
	public boolean isFinish();
	public void setPosition(int x, int y);
}
