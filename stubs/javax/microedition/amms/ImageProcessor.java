package javax.microedition.amms;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * The JSR-234 image MediaProcessor behind GlobalManager (stand-in): complete() decodes the input with
 * javax.imageio, scales it to the target size when the ImageTransformControl is enabled, and writes it to the
 * output in the processor's format (e.g. jpeg). Rotation is not done (the caller passes 0); the effect is always
 * applied, so enforcement changes nothing.
 */
class ImageProcessor implements MediaProcessor, ImageTransformControl {

    private final String format;
    private InputStream input;
    private OutputStream output;
    private boolean enabled = false;
    private int targetWidth;
    private int targetHeight;

    ImageProcessor(String format) {
        this.format = format;
    }

    public void setInput(InputStream input, int length) {
        this.input = input;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public void complete() throws MediaException {
        try {
            BufferedImage image = ImageIO.read(input);
            if (image == null)
                throw new MediaException("input is not an image");
            if (enabled) {
                BufferedImage scaled = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, targetWidth, targetHeight, null);
                g.dispose();
                image = scaled;
            }
            if (!ImageIO.write(image, format, output))
                throw new MediaException("no image encoding " + format);
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public Control getControl(String type) {
        return type.endsWith("ImageTransformControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setEnforced(boolean enforced) {
    }

    public void setTargetSize(int width, int height, int rotation) {
        targetWidth = width;
        targetHeight = height;
    }
}
