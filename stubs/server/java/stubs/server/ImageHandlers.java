/*
 * Stands in for the image servers that YDNetworkImageView loads from: each GET gets a small
 * PNG of one colour made from its path and query, so different images differ.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public final class ImageHandlers implements StubServer.Handlers {
    public static final String HOST = "images.example";
    public static final int SIZE = 48;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/", ImageHandlers::image);
    }

    private static Response image(Request request) throws Exception {
        if (!"GET".equals(request.method)) {
            return Response.text("GET expected").status(405);
        }
        int rgb = (request.path + request.query).hashCode() & 0xffffff;
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Response.bytes(png.toByteArray(), "image/png");
    }
}
