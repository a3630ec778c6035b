package g3;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the photo OCR screen's images (copies in the cache's photo folder), the camera photo in flight
 * and the recognition state, across recreation of the screen.
 */
public final class OcrViewModel extends AndroidViewModel {

    /** One state of the screen: busy or not, the progress text, and the lines or error of a finished run. */
    public static final class State {
        public final boolean processing;
        public final String status;
        public final ArrayList<String> lines;
        public final String error;

        public State(boolean processing, String status, ArrayList<String> lines, String error) {
            this.processing = processing;
            this.status = status;
            this.lines = lines;
            this.error = error;
        }
    }

    public static final State IDLE = new State(false, "", null, null);

    public final List<ImageEntry> images = new ArrayList<>();
    public File pendingPhoto;
    public boolean restored;
    public final MutableLiveData<State> state = new MutableLiveData<>(IDLE);

    public OcrViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isProcessing() {
        State current = state.getValue();
        return current != null && current.processing;
    }

    private File photoDir() {
        return new File(getApplication().getCacheDir(), "ocr_photos");
    }

    /** A new empty file in the photo folder (shared through the FileProvider's ocr_photos path). */
    public File createPhotoFile() throws IOException {
        File dir = photoDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Could not create " + dir);
        return File.createTempFile("ocr_", ".jpg", dir);
    }

    /** The photo folder's file of that name, or null for a null name. */
    public File resolveFile(String name) {
        return name == null ? null : new File(photoDir(), name);
    }

    /**
     * Adds a file of the photo folder. A file whose bytes equal an added image's is deleted and false is
     * returned.
     */
    public boolean addImage(File file) throws IOException {
        String hash = sha256(Files.readAllBytes(file.toPath()));
        for (ImageEntry entry : images) {
            if (entry.hash.equals(hash)) {
                file.delete();
                return false;
            }
        }
        images.add(new ImageEntry(file, hash));
        state.setValue(IDLE);
        return true;
    }

    /** Copies a picked image into the photo folder and adds it (see addImage). */
    public boolean addImage(ContentResolver resolver, Uri uri) throws IOException {
        File file = createPhotoFile();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Could not open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return addImage(file);
    }

    public void removeImage(ImageEntry entry) {
        images.remove(entry);
        entry.file.delete();
        state.setValue(IDLE);
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
