/*
 * Animates one short-lived score popup over a fixed 0.9 seconds: either a fading text label, or an
 * image that flies from its start point to a destination while shrinking. Each draw call adds the
 * frame delta to the shared timer, and isFinished reports when that timer has run out.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class FloatingScore {
	private static final float duration = 0.9f;

    private PikachuApp _game;
    private Vector2 _pos;
    private Vector2 _desPos;
    private BitmapFont _font;
    private String _text;
    private float _time;
    private boolean _isImage;
    TextureRegion _image;
    
    public FloatingScore(PikachuApp game, BitmapFont font, String score, float x, float y){
        _game = game;
        _font = font;
        _text = score;
        _pos = new Vector2(x, y);
        _time = 0;
        _isImage = false;
    }
    
    public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, float desX, float desY){
        _game = game;
        _image = image;
        _pos = new Vector2(x, y);
        _time = 0;
        _isImage = true;
        _desPos = new Vector2(desX, desY);
    }
    
    public void draw(){
        SpriteBatch batch = _game.getSpriteBatch();
        _time += Gdx.graphics.getDeltaTime();
        if(_isImage){
            // rate goes from 0 at spawn to 1 at 0.9 s, so the image moves linearly from _pos to
            // _desPos. Its scale, 1.4 - rate, shrinks from 1.4x to 0.5x, and the negative height
            // draws it flipped vertically.
            float rate = _time / duration;
            Vector2 currentPos = new Vector2(_pos.x + (_desPos.x - _pos.x)*rate, _pos.y + (_desPos.y - _pos.y)*rate);
            rate = 1.4f - rate;
            batch.draw(_image, (int)currentPos.x, (int)currentPos.y, (int)(_image.getRegionWidth()*rate), (int)(-_image.getRegionHeight()*rate));
        }else{
            // p starts at 1.4 and is clamped to 1, so the text stays opaque until 0.36 s. It then
            // fades to alpha 0.4 at 0.9 s while y drops by up to (1 - 0.4) * 70 = 42.
            float p = 1 - _time/(duration) + 0.4f; 
            if(p > 1) p = 1;
            Vector2 currentPos = new Vector2(_pos.x - 12, _pos.y - (1 - p)*70);
            // The font is shared, so its color is copied here and restored after drawing.
            Color oldFontColor = new Color(_font.getColor());
            _font.setColor(new Color(1, 1, 1, p));
            _font.draw(batch, _text, (int)currentPos.x, (int)currentPos.y);
            _font.setColor(oldFontColor);
        }
    }
    
    public boolean isFinished(){
        return (_time >= duration);
    }
}
