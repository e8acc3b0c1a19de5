/*
 * Draws three filled circles side by side, centred in the control, with each diameter equal to the
 * width of the letter A in the reference font divided by the dot size. When animated, a display
 * timer moves a highlight from dot to dot. The current dot gets the selected colour and the others
 * get the text colour, while a disabled widget paints every dot in the disabled colour.
 * computeSize must run before the first paint, because only it fills, through updateSize, the
 * measured extent that painting divides.
 */
package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Dots extends Canvas {

    /**
     * Only measured, not drawn; its measured width sets the dot diameter.
     */
    private String aText = "A";
    private Point aTextExtent;
    private int aDotSize = 1;
    private Color aTextColor;
    private Color aBackgroundColor;
    private Color aSelectedColor;
    private Color aDisabledColor;
    private int aMarginX;
    private int aMarginY;
    private Font aReferenceFont;
    private boolean aEnabled = true;
    /**
     * Index 0 to 2 of the highlighted dot; it stays at -1 until the animation first ticks, so no
     * dot matches and none is highlighted.
     */
    private int aFlash = -1;
    /**
     * Timer delay in milliseconds between highlight steps; 0 or less ends the loop at its next
     * tick.
     */
    private int aAnimRate = 0;
    /**
     * Non-null while an animation loop is scheduled, which keeps setAnimated from starting a
     * second loop.
     */
    private Runnable aRunnable = null;

    public Dots(Composite pParent, int pStyle, int pMarginX, int pMarginY) {
        // An animation rate of 0 leaves the dots static.
        this(pParent, pStyle, pMarginX, pMarginY, 0);
    }

    public Dots(Composite pParent, int pStyle, int pMarginX, int pMarginY, int pAnimRate) {
        super(pParent, pStyle);

        aMarginX = pMarginX;
        aMarginY = pMarginY;

        addListeners();

        setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        
        setAnimated(pAnimRate);
    }

    private void addListeners() {
         
        addPaintListener(new PaintListener() {         
            public void paintControl(PaintEvent pE) {              
                GC vGC = pE.gc;
                vGC.setAntialias(SWT.ON);
                // Dots are one diameter apart, so the row spans five diameters about the centre:
                // diameter 6 in a 40 px wide control puts the dots at x 5, 17 and 29.
                int vDotWidth = aTextExtent.x / aDotSize;
                updateBackgroundColor(0, vGC);  
                vGC.fillOval(getSize().x / 2 - vDotWidth * 5 /2, getSize().y / 2 - vDotWidth / 2, vDotWidth,
                        vDotWidth);
                updateBackgroundColor(1, vGC);
                vGC.fillOval(getSize().x / 2 - vDotWidth / 2, getSize().y / 2 - vDotWidth / 2, vDotWidth,
                        vDotWidth);
                updateBackgroundColor(2, vGC);
                vGC.fillOval(getSize().x / 2 + vDotWidth * 3 /2 , getSize().y / 2 - vDotWidth / 2, vDotWidth,
                        vDotWidth);
            }

            // Picks the fill for dot vNumber. It uses the disabled colour when disabled; otherwise
            // the dot equal to aFlash gets the selected colour and the rest get the text colour. A
            // null colour falls back to a system colour of the display.
            private void updateBackgroundColor(int vNumber, GC pGC) {
                if (aEnabled) {
                    if(vNumber != aFlash) {
                        pGC.setBackground(getTextColor() != null ? getTextColor() : getDisplay()
                                .getSystemColor(19));
                    }
                    else {
                    pGC.setBackground(getSelectedColor() != null ? getSelectedColor() : getDisplay()
                            .getSystemColor(17));
                    }
                } else {
                    pGC.setBackground(getDisabledColor() != null ? getDisabledColor() : getDisplay()
                            .getSystemColor(39));
                }
            }
        });
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Measures lazily on first layout only; a reference font set after that is not measured
        // again because aTextExtent stays set.
        if (aTextExtent == null) {
            updateSize();
        }
        // Evaluated left to right in integers: width 12 and dot size 2 give 6 * 5 = 30.
        // Margins and 2 px are then added.
        int vTextWidth = aTextExtent.x / aDotSize * 5;
        int vTextHeight = aTextExtent != null ? aTextExtent.y : 0;
        return super.computeSize(Math.max(2 * aMarginX + vTextWidth + 2, wHint), Math.max(2 * aMarginY
                + vTextHeight + 2, hHint), changed);
    }

    public Color getTextColor() {
        return aTextColor;
    }

    public void setTextColor(Color pColor) {
        aTextColor = pColor;
    }

    public Color getBackgroundColor() {
        return aBackgroundColor;
    }

    public void setBackgroundColor(Color pColor) {
        aBackgroundColor = pColor;
    }

    public Color getDisabledColor() {
        return aDisabledColor;
    }

    public void setDisabledColor(Color pColor) {
        aDisabledColor = pColor;
    }

     public Color getSelectedColor() {
     return aSelectedColor;
     }
    
     public void setSelectedColor(Color pColor) {
     aSelectedColor = pColor;
     }

    public Font getReferenceFont() {
        return aReferenceFont;
    }

    public void setReferenceFont(Font pFont) {
        aReferenceFont = pFont;
    }

    /**
     * Measures aText with a temporary GC on the parent, in the reference font or the GC's default
     * font, and disposes the GC at once since it holds a native resource.
     */
    private void updateSize() {
        GC vGC = new GC(getParent(), SWT.NONE);
        vGC.setAntialias(SWT.ON);
        vGC.setFont(getReferenceFont() != null ? getReferenceFont() : vGC.getFont());
        aTextExtent = vGC.textExtent(aText);
        vGC.dispose();
    }

    /**
     * Overrides Control.setEnabled without calling super, so only this flag changes and the dots
     * change colour at the next paint.
     */
    public void setEnabled(boolean pEnabled) {
        aEnabled = pEnabled;
    }

    public boolean getEnabled() {
        return aEnabled;
    }
    
    /**
     * Divisor of the measured text width in paint and computeSize, so it must be positive; a
     * larger value gives smaller dots.
     */
    public void setDotSize(int pSize){
        aDotSize = pSize;
    }

    public void setAnimated(int pAnimRate) {

        this.aAnimRate = pAnimRate;

        // The runnable is built only when no loop is running. Later calls only change aAnimRate,
        // which the loop reads before rescheduling.
        if (aAnimRate > 0 && aRunnable == null) {
            aRunnable = new Runnable() {
                
                // Advances the highlight 0, 1, 2, 0 and so on. After the rate drops to 0, the next
                // tick instead sets it to the first dot, clears aRunnable so a later setAnimated
                // can start a new loop, and repaints.
                public void run() {
                    aFlash++;
                    if (aFlash > 2)
                        aFlash = 0;
                    // Once the control is disposed, the loop ends without rescheduling.
                    if (!isDisposed()) { 
                        if (aAnimRate > 0) {
                            redraw();
                            Display.getDefault().timerExec(aAnimRate, this);
                        }
                        else {
                            aFlash = 0;
                            aRunnable = null;
                            redraw();
                        }
                    }
                }
            };
            Display.getDefault().timerExec(aAnimRate, aRunnable);
        }        
    }
    
}
