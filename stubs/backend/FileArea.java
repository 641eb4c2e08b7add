// Stand-in for the app's file store (TFS): a multipart upload stores each part and answers the
// new names, one per part in order; GET /v1/tfs/{name} serves a stored file's bytes. A part that
// is a file is kept as sent; a text part is an image the app encoded in Base64 and is kept decoded.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class FileArea implements Area {

    @Override
    public void register(Router router, Store store) {
        router.on("/v1/tfs/upload", req -> {
            if (req.body.length == 0) {
                throw new Fail(Reply.INVALID, "nothing uploaded");
            }
            List<String> names = new ArrayList<>();
            for (Req.Part part : req.parts()) {
                byte[] bytes = part.filename == null ? decoded(part.bytes) : part.bytes;
                names.add(store.putFile(bytes, contentType(part, bytes), extension(part.filename, bytes)));
            }
            return Reply.ok(names);
        });
        router.on("/v1/tfs/{name}", req -> {
            Store.StoredFile file = store.file(req.param("name"));
            if (file == null) {
                return Reply.envelope(404, false, Reply.NOT_FOUND, "no such file", null);
            }
            return Reply.bytes(file.contentType, file.bytes);
        });
    }

    private static byte[] decoded(byte[] text) {
        try {
            return Base64.getMimeDecoder().decode(new String(text, StandardCharsets.US_ASCII).trim());
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String contentType(Req.Part part, byte[] bytes) {
        if (part.filename != null && part.contentType != null) {
            return part.contentType;
        }
        if (isJpeg(bytes)) {
            return "image/jpeg";
        }
        if (isPng(bytes)) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static String extension(String filename, byte[] bytes) {
        if (filename != null && filename.lastIndexOf('.') > 0) {
            return filename.substring(filename.lastIndexOf('.'));
        }
        if (isJpeg(bytes)) {
            return ".jpg";
        }
        if (isPng(bytes)) {
            return ".png";
        }
        return "";
    }

    private static boolean isJpeg(byte[] b) {
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    private static boolean isPng(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }
}
