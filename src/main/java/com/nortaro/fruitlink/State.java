package com.nortaro.fruitlink;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Base of the game's screens. Each screen is its own input processor; input it does not handle
 * answers false.
 */
public abstract class State extends InputAdapter {
	protected PikachuApp _parent;

	public State(PikachuApp parent) {
		_parent = parent;
	}

	public abstract void load();

	public abstract void unload();

	/**
	 * Empty by default, so screens with no resources to fetch need not override it.
	 */
	public void assignResources() {
	}

	public abstract void update(double deltaT);

	public abstract void render();

	public void resume() {
	}

	public void pause() {
	}

	/**
	 * The asset must already be loaded by the manager; AssetManager.get throws for one that is
	 * not.
	 */
	protected TextureRegion loadTexture(AssetManager assetManager, String name) {
		return new TextureRegion(assetManager.get(name, Texture.class));
	}
}
