/*
 * Wraps a text to a pixel width and draws it over a filled rectangle. InitText must run before
 * DrawText, since DrawText only paints the lines InitText last computed.
 */
package dbw.jixi.newsclient.video.user.unitl;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a text wrapped to a width inside a box at (x, y) with a background colour, for
 * VideoUnLineTextView.
 */
public class VideoUnLineTextViewUnitl {
	private String text;
	private int x, y, width, height, bgColor, textColor, alpha, textSize;
	private Paint paint = new Paint();
	private List<String> lines = new ArrayList<String>();

	public VideoUnLineTextViewUnitl(String text, int x, int y, int width, int height,
			int bgColor, int textColor, int alpha, int textSize) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.textColor = textColor;
		this.alpha = alpha;
		this.textSize = textSize;
	}

	// 按宽度把文字分成行
	public void InitText() {
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		lines.clear();
		int start = 0;
		while (start < text.length()) {
			// breakText counts the characters from start that fit in width; forcing at least one
			// keeps the loop moving when a single glyph is wider than the box.
			int n = paint.breakText(text, start, text.length(), true, width, null);
			if (n <= 0) {
				n = 1;
			}
			lines.add(text.substring(start, start + n));
			start += n;
		}
	}

	public void DrawText(Canvas canvas) {
		paint.setColor(bgColor);
		canvas.drawRect(x, y, x + width, y + height, paint);
		// Alpha is set after setColor because setColor replaces the paint's alpha with that of the
		// colour.
		paint.setColor(textColor);
		paint.setAlpha(alpha);
		for (int i = 0; i < lines.size(); i++) {
			// Line i's baseline is y + textSize*(i+1), e.g. size 20 puts lines at y+20, y+40,
			// y+60.
			canvas.drawText(lines.get(i), x, y + textSize * (i + 1), paint);
		}
	}
}
