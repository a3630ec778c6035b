package app.audio;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import app.plans.MultiRoleHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

/** The background-music folder: only audio files of the chosen folder, played in shuffle-bag order. */
@RunWith(RobolectricTestRunner.class)
public class MusicFolderTest {
    private static final String AUTHORITY = "test.music.documents";

    /** A folder "bgm" holding two songs, a sub folder and an entry without a type. */
    public static class FolderProvider extends DocumentsProvider {
        private static final String[][] DOCS = {
                {"bgm", DocumentsContract.Document.MIME_TYPE_DIR},
                {"bgm/a.mp3", "audio/mpeg"},
                {"bgm/b.aac", "audio/aac"},
                {"bgm/sub", DocumentsContract.Document.MIME_TYPE_DIR},
                {"bgm/note", null},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        private static MatrixCursor cursor() {
            return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE});
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            MatrixCursor cursor = cursor();
            for (String[] doc : DOCS) {
                if (doc[0].equals(documentId)) {
                    cursor.addRow(new Object[]{doc[0], doc[1]});
                }
            }
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            MatrixCursor cursor = cursor();
            for (String[] doc : DOCS) {
                if (doc[0].startsWith(parentDocumentId + "/")) {
                    cursor.addRow(new Object[]{doc[0], doc[1]});
                }
            }
            return cursor;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            return documentId.startsWith(parentDocumentId);
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            throw new FileNotFoundException(documentId);
        }
    }

    @Test
    public void onlyAudioFilesArePlayedAndEachOnceBeforeRepeating() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);

        Context context = RuntimeEnvironment.getApplication();
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "bgm");
        // As CoreService hands it on: the folder's document uri inside the tree.
        Uri folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        MusicPlayer musicPlayer = new MusicPlayer(context, new MultiRoleHolder(context, 4, folder));
        try {
            assertEquals(2, musicPlayer.tracks.length);

            Set<String> played = new HashSet<>();
            for (int i = 0; i < 2; i++) {
                musicPlayer.showConfirm();
                played.add(musicPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString());
            }
            assertEquals(2, played.size());
            // the bag refills after every song was played once
            assertEquals(0, musicPlayer.pendingTracks.size());
            musicPlayer.showConfirm();
            assertEquals(1, musicPlayer.pendingTracks.size());
        } finally {
            musicPlayer.player.release();
        }
    }
}
