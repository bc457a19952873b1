/*
 * Keeps a button's box, image and counter and plays its press feedback. isClicked tests a point
 * against the box and, on a hit, restarts a timer. Each render call advances that timer by the
 * frame's delta and enlarges the drawn image. isAnimFinish answers true once the timer reaches the
 * press time, and that is when callers act.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A touch button at x,y drawn with its background region. A hit starts a short press animation
 * that grows the button; callers act once it has finished. The counter is drawn when a font is
 * set.
 */
public class Button {
	private static final double PRESS_TIME = 0.2;

	private PikachuApp _game;
	private TextureRegion _background;
	private int _x, _y, _width, _height;
	private int _extraWidth = 0;
	private int _increaseClick = 6;
	private int _number;
	private BitmapFont _font;
	/**
	 * Starting at the full press time keeps a new button still, with isAnimFinish true, until its
	 * first hit.
	 */
	private double _animTime = PRESS_TIME;

	public Button(PikachuApp game, int x, int y, int number) {
		_game = game;
		_x = x;
		_y = y;
		_number = number;
	}

	public void setBackground(TextureRegion background) {
		if (background == null) {
			_background = null;
		} else {
			setBackground(background, background.getRegionWidth(), background.getRegionHeight());
		}
	}

	public void setBackground(TextureRegion background, int width, int height) {
		_background = background;
		_width = width;
		_height = height;
	}

	public void setX(int x) {
		_x = x;
	}

	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public void setExtraWidth(int extraWidth) {
		_extraWidth = extraWidth;
	}

	public void setIncreaseClick(int increaseClick) {
		_increaseClick = increaseClick;
	}

	public void setFont(BitmapFont font) {
		_font = font;
	}

	public void setNumber(int number) {
		_number = number;
	}

	public int getNumber() {
		return _number;
	}

	public void increaseNumber() {
		_number++;
	}

	public void descreaseNumber() {
		_number--;
	}

	public boolean isClicked(int x, int y) {
		// Bounds are inclusive and the extra width widens every side; width and height stay 0
		// until a background is set.
		boolean hit = x >= _x - _extraWidth && x <= _x + _width + _extraWidth
				&& y >= _y - _extraWidth && y <= _y + _height + _extraWidth;
		if (hit) {
			_animTime = 0;
		}
		return hit;
	}

	public boolean isAnimFinish() {
		return _animTime >= PRESS_TIME;
	}

	public void render() {
		int grow = 0;
		if (_animTime < PRESS_TIME) {
			_animTime += Gdx.graphics.getDeltaTime();
			// With the default growth of 6, at 0.05 s this gives 6 times sin(pi/4), about 4.24,
			// rounded to 4; it peaks at 6 at 0.1 s, and the clamp brings the last frame back to
			// about 0.
			grow = Math.round(Animation.easeInOutZoom(Math.min(_animTime, PRESS_TIME), 0, _increaseClick, PRESS_TIME));
		}
		if (_background == null) {
			return;
		}
		SpriteBatch batch = _game.getSpriteBatch();
		// Half the growth is taken off x and y so the image grows about its centre.
		batch.draw(_background, _x - grow / 2, _y - grow / 2, _width + grow, _height + grow);
		if (_font != null) {
			_font.draw(batch, "" + _number, _x + _width - 18, _y + _height - 24);
		}
	}
}
