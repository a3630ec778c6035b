package app.audio;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.plans.MultiRoleHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The background-music folder: only audio files of the chosen folder, played in shuffle-bag order. */
@RunWith(RobolectricTestRunner.class)
public class MusicFolderTest {
    private static final String AUTHORITY = "test.music.documents";

    /**
     * A folder "bgm" holding two songs, a sub folder and an entry without a type, served under the
     * document-tree uris of a documents provider. A plain provider, because Robolectric's resolver
     * calls the pre-O query form that DocumentsProvider refuses (a device uses the Bundle form).
     */
    public static class FolderProvider extends ContentProvider {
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

        /** Children of .../tree/T/document/D/children: the documents directly below D. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> segments = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            if (segments.size() == 5 && "children".equals(segments.get(4))) {
                for (String[] doc : DOCS) {
                    String id = doc[0];
                    if (id.startsWith(segments.get(3) + "/") && id.indexOf('/', segments.get(3).length() + 1) < 0) {
                        cursor.addRow(new Object[]{id});
                    }
                }
            }
            return cursor;
        }

        /** The MIME type of .../tree/T/document/D. */
        @Override
        public String getType(Uri uri) {
            for (String[] doc : DOCS) {
                if (doc[0].equals(DocumentsContract.getDocumentId(uri))) return doc[1];
            }
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void onlyAudioFilesArePlayedAndEachOnceBeforeRepeating() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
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
