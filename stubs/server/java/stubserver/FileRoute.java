/*
 * Part of the stand-in server (stubs/server): host files.sdk.example, the files that the API's
 * replies name: the data folder's files/ (guide maps, pictures, audio), the photos users upload
 * (upload_<id>.jpg) and each area's audio package (package_<areaId>.zip, made on request from the
 * area's spot audio). The last path segment names the file; a query string is ignored.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class FileRoute implements StubServer.Route {

    private final Store store;

    FileRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        byte[] body = store.uploads.get(name);
        File file = new File(new File(store.dataDir, "files"), name);
        if (body == null && name.matches("package_\\d+\\.zip")) {
            java.util.Map<String, Object> area = store.area(Long.valueOf(name.replaceAll("\\D", "")));
            body = area == null ? null : store.packageZip(area);
        }
        if (body == null && !name.isEmpty() && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            r.send(404, "text/plain; charset=UTF-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            r.send(200, type(name), body);
        }
    }

    private static String type(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }
}
