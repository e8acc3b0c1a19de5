/*
 * Paints a progress bar off screen into an image and then copies it to the control. Each paint
 * draws the background, a start-to-end colour gradient whose width follows selection over maximum,
 * a black border and a centred percentage. The image is stored as data on a second canvas made on
 * the parent and reused while its size matches. The drawing size comes only from setSize(Point),
 * computeSize reports it, and any resize calls pack, which sizes the control from computeSize.
 */
package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A progress bar.
 * 
 */

public class ProgressBar extends Canvas {

    private Color aBackgroundColor;
    private Color aProgressStartColor;
    private Color aProgressEndColor;
    private Color aFontColor;
    /**
     * Drawing size, set only by setSize(Point); both values are 0 until then.
     */
    private int aSizeX = 0;
    private int aSizeY = 0;
    private int aProgressValue = 0;
    /**
     * Selection value that maps to a full bar and 100 %; it starts at 0, so setMaximum must be
     * called before progress is shown.
     */
    private int aMaximumValue = 0;

    private Font aFont;

    public ProgressBar(Composite pParent, int pStyle) {
        super(pParent, pStyle);

        addListeners();
    }

    private void addListeners() {

        // Keeps the buffer image between paints through setData; it is created once per bar.
        final Canvas vDoubleBufferedCanvas = new Canvas(getParent(), 262144);

        addControlListener(new ControlListener() {

            public void controlResized(ControlEvent e) {
                pack();
            }

            public void controlMoved(ControlEvent e) {
            }
        });

        addPaintListener(pE -> {
            Image vImage = (Image) vDoubleBufferedCanvas.getData("double-buffer-image");

            // Reuses the stored image while its size is aSizeX by aSizeY. Otherwise the old image
            // is disposed and a new image of aSizeX by aSizeY is made.
            if (vImage == null || vImage.getBounds().width != aSizeX
                    || vImage.getBounds().height != aSizeY) {
                if (vImage != null)
                    vImage.dispose();
                vImage = new Image(getDisplay(), aSizeX, aSizeY);
                vDoubleBufferedCanvas.setData("double-buffer-image", vImage);
            }

            GC vGC = new GC(vImage);
            vGC.setAntialias(SWT.ON);

            vGC.setBackground(getBackgroundColor() != null ? getBackgroundColor() : getDisplay().getSystemColor(
                    SWT.COLOR_WIDGET_BACKGROUND));
            vGC.fillRectangle(0, 0, aSizeX, aSizeY);

            vGC.setBackground(getProgressEndColor() != null ? getProgressEndColor() : getDisplay()
                    .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            vGC.setForeground(getProgressStartColor() != null ? getProgressStartColor() : getDisplay()
                    .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            // The gradient runs from the start colour at the left to the end colour at the right;
            // selection 30 of maximum 120 on a 200 px bar fills (30 * 200) / 120 = 50 px.
            vGC.fillGradientRectangle(0, 0, (int) ((double) (aProgressValue * aSizeX) / aMaximumValue),
                    aSizeY, false);

            vGC.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
            // The border height is capped at the control's current height so its bottom edge stays
            // visible; a 20 px bar shown 16 px tall gets a 16 px border.
            int useProgressHeight = aSizeY;
            if (getSize().y < useProgressHeight)
                useProgressHeight = getSize().y;
            vGC.drawRectangle(0, 0, aSizeX - 1, useProgressHeight - 1);

            vGC.setFont(getFont() != null ? getFont() : vGC.getFont());

            // Rounded to the nearest whole percent, so 30 of 120 shows "25 %" and 1 of 3 shows "33
            // %".
            int vValue = (int) Math.round(100.0 * aProgressValue / aMaximumValue);
            String vText = String.valueOf(vValue) + " %";
            Point aTextExtent = vGC.textExtent(vText);
            vGC.setForeground(getFontColor() != null ? getFontColor() : getDisplay().getSystemColor(
                    SWT.COLOR_WIDGET_BACKGROUND));
            vGC.drawText(vText, aSizeX / 2 - aTextExtent.x / 2, aSizeY / 2 - aTextExtent.y / 2, true);

            // Only the GC is disposed afterwards; the image stays stored for the next paint.
            pE.gc.drawImage(vImage, 0, 0);
            vDoubleBufferedCanvas.redraw();

            vGC.dispose();
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {

        return super.computeSize(Math.max(aSizeX, wHint), Math.max(aSizeY, hHint), changed);
    }

    public Color getBackgroundColor() {
        return aBackgroundColor;
    }

    public void setBackgroundColor(Color pColor) {
        aBackgroundColor = pColor;
    }

    public Color getProgressStartColor() {
        return aProgressStartColor;
    }

    public void setProgressStartColor(Color pColor) {
        aProgressStartColor = pColor;
    }

    public Color getProgressEndColor() {
        return aProgressEndColor;
    }

    public void setProgressEndColor(Color pColor) {
        aProgressEndColor = pColor;
    }

    public void setMinimum(int pValue) {

    }

    public void setMaximum(int pValue) {
        aMaximumValue = pValue;
    }

    public Font getFont() {
        return aFont;
    }

    public void setFont(Font pFont) {
        aFont = pFont;
    }

    public void setSelection(int pValue) {
        // Setting the same value again causes no repaint.
        if (aProgressValue == pValue)
            return;
        aProgressValue = pValue;
        redraw();
    }

    
    public boolean isFinalizing() {
        // Compares the raw selection, not the percentage, so with a maximum of 200 this becomes
        // true at 98, which is 49 %.
        if(aProgressValue >= 98) {
            return true;
        }
        return false;
    }

    public Color getFontColor() {
        return aFontColor;
    }

    public void setFontColor(Color pColor) {
        aFontColor = pColor;
    }

    /**
     * Also records the drawing size that paint and computeSize use, then repaints.
     */
    public void setSize(Point pSize) {
        super.setSize(pSize);
        aSizeX = pSize.x;
        aSizeY = pSize.y;
        redraw();

    }
}
