// Stand-in for the advanced multimedia API (JSR-234): output format and quality of an image processor.
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface ImageFormatControl extends Control {
    void setFormat(String format);

    int setParameter(String parameter, int value);
}
