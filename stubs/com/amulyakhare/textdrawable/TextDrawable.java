// Stand-in for TextDrawable (com.amulyakhare.textdrawable, not served by any registry): draws a text
// (a letter, a count) centred on a round shape filled with the given colour, in the given
// text colour, optionally bold and with a border in a darker shade of the fill.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderThickness;

    private TextDrawable(Builder builder, Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        this.borderThickness = builder.borderThickness;
        getPaint().setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Defaults to Typeface.DEFAULT, whereas the library's builder starts from sans-serif light
        // and lets the caller choose a font.
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setFakeBoldText(builder.bold);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f)));
    }

    /** No size of its own, so that an ImageView shows it over the whole view. */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            RectF inset = new RectF(r);
            inset.inset(borderThickness / 2f, borderThickness / 2f);
            canvas.drawOval(inset, borderPaint);
        }
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    /**
     * Builds only round shapes; the library also builds rectangles and rounded rectangles.
     */
    public interface IShapeBuilder {

        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);
    }

    /**
     * Sets only border, text colour and bold, whereas the library's config also sets width,
     * height, font, font size and upper case.
     */
    public interface IConfigBuilder {

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder textColor(int color);

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder {

        private int borderThickness;
        private int textColor = Color.WHITE;
        private boolean bold;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            this.bold = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, new OvalShape(), text, color);
        }
    }
}
