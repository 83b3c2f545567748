/*
 * Widget whose shown content is chosen by an integer pid: any change to pid calls the subclass's
 * reloadImage. The PID, RsID, PgID, HID and Animation properties all set pid, and Loop sets the
 * looping flag. resetDefaults restores looping and pid from their defaults after the parent's
 * reset. layout either reloads or hands the bound dataSet to onAction. alignRect places a box of
 * given size inside an area by an alignment code.
 */
package unnamed;

public abstract class ScriptedWidget extends BoxWidget implements ValueListener
{
    public String label;
    public int pid;
    public int defaultPid;
    public boolean looping;
    public boolean loopDefault;
    protected DataSet dataSet;
    
    public ScriptedWidget() {
        // -1 as the starting pid, so any valid pid set later differs from it and triggers a
        // reload.
        this.pid = -1;
        this.defaultPid = -1;
    }
    
    @Override
    public final void resetDefaults() {
        super.resetDefaults();
        this.looping = this.loopDefault;
        this.setPid(this.defaultPid);
    }
    
    public final boolean setProperty(final String key, final String value) {
        boolean b = true;
        if (key.equals("PID")) {
            this.setPid(ColorUtil.parseInt(value));
        }
        else if (key.equals("RsID")) {
            this.setPid(ColorUtil.parseInt(value));
        }
        else if (key.equals("PgID")) {
            this.setPid(ColorUtil.parseInt(value));
        }
        else if (key.equals("HID")) {
            this.setPid(ColorUtil.parseInt(value));
        }
        else if (key.equals("Animation")) {
            this.setPid(ColorUtil.parseInt(value));
        }
        else if (key.equals("Loop")) {
            this.looping = ColorUtil.parseBoolean(value);
            // The image is reloaded only when looping is switched on, and only for ImageWidget
            // instances; for other subclasses the ClassCastException is ignored.
            if (this.looping) {
                try {
                    ((ImageWidget)this).reloadImage();
                }
                catch (ClassCastException ex) {}
            }
        }
        else {
            // Keys not handled here go to the parent class, whose result is returned.
            b = super.setProperty(key, value);
        }
        return b;
    }
    
    public final String getProperty(final String key) {
        final String property;
        // The parent's value wins whenever it is non-empty; PgID and HID are not answered here and
        // give "" unless the parent handles them.
        if (!(property = super.getProperty(key)).equals("")) {
            return property;
        }
        if (key.equals("PID") || key.equals("RsID") || key.equals("Animation")) {
            return String.valueOf(this.pid);
        }
        if (key.equals("Loop")) {
            return ColorUtil.formatBoolean(this.looping);
        }
        return "";
    }
    
    public abstract void reloadImage();
    
    /**
     * Reloads only on a real change, so resetDefaults with an unchanged pid does not reload.
     */
    private void setPid(final int pid) {
        if (this.pid != pid) {
            this.pid = pid;
            this.reloadImage();
        }
    }
    
    @Override
    public void layout() {
        super.layout();
        // Without a bound dataSet the content is simply reloaded; otherwise onAction receives it
        // with code 0, and the base onAction does nothing.
        if (this.dataSet == null) {
            this.reloadImage();
            return;
        }
        this.onAction(this.dataSet, (byte)0);
    }
    
    public void onAction(final DataSet set, final byte b) {
    }
    
    /**
     * The returned rect starts as the whole area, and only x or y are moved to place a width by
     * height box. Codes 6 and 7 give right and horizontal center, 9 and 11 bottom and vertical
     * center, 12 to 15 combine them, and any other code leaves the area's origin. For example, x
     * 10, areaWidth 101, width 30 and code 7 give x = 10 + 71 / 2 = 45.
     */
    public static final Rect alignRect(final int x, final int y, final int areaWidth, final int areaHeight, final int align, final int width, final int height) {
        final Rect rect = new Rect(x, y, areaWidth, areaHeight);
        switch (align) {
            case 6: {
                rect.setX(x + areaWidth - width);
                break;
            }
            case 7: {
                rect.setX(x + (areaWidth - width) / 2);
                break;
            }
            case 9: {
                rect.setY(y + areaHeight - height);
                break;
            }
            case 11: {
                rect.setY(y + (areaHeight - height) / 2);
                break;
            }
            case 12: {
                rect.setY(y + areaHeight - height);
                rect.setX(x + areaWidth - width);
                break;
            }
            case 13: {
                rect.setY(y + areaHeight - height);
                rect.setX(x + (areaWidth - width) / 2);
                break;
            }
            case 14: {
                rect.setY(y + (areaHeight - height) / 2);
                rect.setX(x + areaWidth - width);
                break;
            }
            case 15: {
                rect.setY(y + (areaHeight - height) / 2);
                rect.setX(x + (areaWidth - width) / 2);
                break;
            }
        }
        return rect;
    }
}
