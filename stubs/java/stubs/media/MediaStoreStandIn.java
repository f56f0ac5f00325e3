// Stand-in for the device's MediaStore (content provider authority "media") when the app runs under
// Robolectric, which has no media provider. It serves the audio files of one folder (setting: system
// property music.dir, default "stubs/media" under the working directory): MediaStore.Audio.Media rows
// read from each file and its tags with jaudiotagger, Audio.Genres and their members from the GENRE
// tag, album art embedded in the files, tag updates written back into the files, deletes that delete
// the file, and inserts that create a new file to be written through openFileDescriptor(uri, "w").
// Rows live in an in-memory SQLite database refreshed from the folder before every call, so
// selection, selectionArgs and sortOrder are applied by SQLite. install() also tells Robolectric's
// MediaMetadataRetriever the duration of each file served at that time.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreStandIn extends ContentProvider {

    /** System property naming the music folder. */
    public static final String FOLDER_PROPERTY = "music.dir";

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "m4a", "mp4", "aac", "flac", "ogg", "oga", "opus", "wav", "aif", "aiff", "wma", "dsf");
    private static final String UNKNOWN = "<unknown>";
    /** Columns a caller may set through insert/update that the file's tags do not decide. */
    private static final List<String> KEPT_COLUMNS = Arrays.asList(
            "title", "artist", "album", "is_music", "is_ringtone", "is_alarm", "is_notification",
            "is_podcast", "is_pending");

    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static volatile File installFolder;

    private File root;
    private SQLiteDatabase db;
    /** Canonical path to _id; an id stays with its file for the provider's lifetime. */
    private final Map<String, Long> ids = new HashMap<>();
    private long nextId = 1;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> genreIds = new HashMap<>();
    /** Per _id: values given through insert/update (flags, and tags that could not be written). */
    private final Map<Long, ContentValues> kept = new HashMap<>();
    /** Per _id: the date_added (seconds) first seen. */
    private final Map<Long, Long> added = new HashMap<>();
    /** Files registered through insert with a _data path outside the folder. */
    private final TreeSet<String> extraFiles = new TreeSet<>();
    /** Per canonical path: the last metadata read, reused while size and mtime stay the same. */
    private final Map<String, FileInfo> infoCache = new HashMap<>();

    /**
     * Registers a provider for authority "media" serving the given folder. Needs Robolectric on the
     * class path (called by reflection so this file also compiles without it).
     */
    public static MediaStoreStandIn install(File folder) {
        installFolder = folder;
        try {
            Class<?> robolectric = Class.forName("org.robolectric.Robolectric");
            MediaStoreStandIn provider = (MediaStoreStandIn) robolectric.getMethod("setupContentProvider", Class.class,
                    String.class).invoke(null, MediaStoreStandIn.class, MediaStore.AUTHORITY);
            // MediaMetadataRetriever has no data under Robolectric: give it each file's duration for
            // its content uri (the data source of setDataSource(context, uri))
            Method addMetadata = Class.forName("org.robolectric.shadows.ShadowMediaMetadataRetriever")
                    .getMethod("addMetadata", String.class, int.class, String.class);
            Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            try (Cursor c = provider.query(media, new String[]{"_id", "duration"}, null, null, null)) {
                while (c.moveToNext()) {
                    addMetadata.invoke(null, ContentUris.withAppendedId(media, c.getLong(0)).toString(),
                            MediaMetadataRetriever.METADATA_KEY_DURATION, c.getString(1));
                }
            }
            return provider;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register the MediaStore stand-in", e);
        }
    }

    /** Registers the provider for the folder named by -Dmusic.dir, default "stubs/media". */
    public static MediaStoreStandIn install() {
        return install(defaultFolder());
    }

    public static File defaultFolder() {
        return new File(System.getProperty(FOLDER_PROPERTY, "stubs/media")).getAbsoluteFile();
    }

    public File getFolder() {
        return root;
    }

    @Override
    public boolean onCreate() {
        root = installFolder != null ? installFolder.getAbsoluteFile() : defaultFolder();
        TAGGER_LOG.setLevel(Level.WARNING);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                + " album_artist TEXT, composer TEXT, genre TEXT, genre_id INTEGER, duration INTEGER, track INTEGER,"
                + " year INTEGER, bitrate INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, relative_path TEXT, volume_name TEXT, is_music INTEGER,"
                + " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER, is_podcast INTEGER,"
                + " is_pending INTEGER)");
        db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE VIEW audio_genres_members AS SELECT *, _id AS audio_id FROM audio");
        db.execSQL("CREATE VIEW audio_genres_of_audio AS SELECT audio_genres._id AS _id, audio_genres.name AS name,"
                + " audio._id AS audio_id FROM audio_genres JOIN audio ON audio.genre_id = audio_genres._id");
        return true;
    }

    // ---- uri forms -------------------------------------------------------------------------

    private static final int MEDIA = 1, MEDIA_ID = 2, MEDIA_ID_GENRES = 3, GENRES = 4, GENRES_ID = 5,
            GENRES_ID_MEMBERS = 6, ALBUMART_ID = 7;

    /** content://media/<volume>/audio/... ; only the external volumes hold files. */
    private static int match(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 3 || !s.get(0).startsWith("external") || !s.get(1).equals("audio")) {
            return 0;
        }
        String kind = s.get(2);
        int n = s.size();
        if (kind.equals("media")) {
            if (n == 3) return MEDIA;
            if (n == 4 && isNumber(s.get(3))) return MEDIA_ID;
            if (n == 5 && isNumber(s.get(3)) && s.get(4).equals("genres")) return MEDIA_ID_GENRES;
        } else if (kind.equals("genres")) {
            if (n == 3) return GENRES;
            if (n == 4 && isNumber(s.get(3))) return GENRES_ID;
            if (n == 5 && isNumber(s.get(3)) && s.get(4).equals("members")) return GENRES_ID_MEMBERS;
        } else if (kind.equals("albumart")) {
            if (n == 4 && isNumber(s.get(3))) return ALBUMART_ID;
        }
        return 0;
    }

    private static boolean isNumber(String text) {
        return !text.isEmpty() && text.chars().allMatch(Character::isDigit);
    }

    private static String and(String first, String selection) {
        return selection == null || selection.trim().isEmpty() ? first : first + " AND (" + selection + ")";
    }

    private static String[] withArg(String arg, String[] args) {
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = arg;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    // ---- ContentProvider -------------------------------------------------------------------

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int kind = match(uri);
        if (kind == 0 || kind == ALBUMART_ID) {
            return null;
        }
        // Rows are rebuilt from the folder on every query, so an audio file copied into the folder
        // shows up at once. On a device, a file written outside MediaStore appears only after the
        // media scanner has indexed it.
        refresh();
        String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
        Cursor cursor;
        switch (kind) {
            case MEDIA:
                // Pending rows are always left out here. Bundle query arguments such as
                // MediaStore.QUERY_ARG_MATCH_PENDING never reach this method, whereas a device
                // includes pending items when that argument asks for them.
                cursor = db.query("audio", projection, and("is_pending=0", selection), selectionArgs, null, null, sortOrder);
                break;
            case MEDIA_ID:
                cursor = db.query("audio", projection, and("is_pending=0 AND _id=?", selection),
                        withArg(id, selectionArgs), null, null, sortOrder);
                break;
            case MEDIA_ID_GENRES:
                cursor = db.query("audio_genres_of_audio", projection, and("audio_id=?", selection),
                        withArg(id, selectionArgs), null, null, sortOrder);
                break;
            case GENRES:
                cursor = db.query("audio_genres", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case GENRES_ID:
                cursor = db.query("audio_genres", projection, and("_id=?", selection),
                        withArg(id, selectionArgs), null, null, sortOrder);
                break;
            default:
                cursor = db.query("audio_genres_members", projection, and("is_pending=0 AND genre_id=?", selection),
                        withArg(id, selectionArgs), null, null, sortOrder);
                break;
        }
        // Copied out so a later refresh from another thread cannot change rows under the caller
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: values[i] = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: values[i] = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_STRING: values[i] = cursor.getString(i); break;
                        case Cursor.FIELD_TYPE_BLOB: values[i] = cursor.getBlob(i); break;
                        default: values[i] = null;
                    }
                }
                copy.addRow(values);
            }
        } finally {
            cursor.close();
        }
        copy.setNotificationUri(getContext().getContentResolver(), uri);
        return copy;
    }

    @Override
    public synchronized String getType(Uri uri) {
        switch (match(uri)) {
            case MEDIA:
            case GENRES_ID_MEMBERS:
                return "vnd.android.cursor.dir/audio";
            case GENRES:
            case MEDIA_ID_GENRES:
                return "vnd.android.cursor.dir/genre";
            case GENRES_ID:
                return "vnd.android.cursor.item/genre";
            case ALBUMART_ID:
                return "image/*";
            case MEDIA_ID:
                refresh();
                return stringOf("SELECT mime_type FROM audio WHERE _id=?", uri.getPathSegments().get(3));
            default:
                return null;
        }
    }

    /**
     * Audio rows only. With _data the row is for that existing (or new, empty) file; without it a
     * new empty file is made at <folder>/<relative_path>/<_display_name>, numbered when the name
     * is taken, to be written through openFileDescriptor(uri, "w").
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != MEDIA) {
            return null;
        }
        File file;
        String data = values.getAsString("_data");
        if (data != null) {
            file = new File(data).getAbsoluteFile();
        } else {
            String name = values.getAsString("_display_name");
            if (name == null) {
                name = (values.getAsString("title") != null ? values.getAsString("title") : "audio") + ".mp3";
            }
            String relative = values.getAsString("relative_path");
            File folder = new File(root, relative != null ? relative : "Music");
            file = new File(folder, name);
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
            for (int n = 1; file.exists(); n++) {
                file = new File(folder, base + " (" + n + ")" + ext);
            }
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String path = canonical(file);
        if (!isUnder(file)) {
            extraFiles.add(path);
        }
        long id = idFor(path);
        ContentValues keep = new ContentValues();
        for (String key : values.keySet()) {
            if (KEPT_COLUMNS.contains(key) || key.equals("duration") || key.equals("mime_type")) {
                keep.put(key, values.getAsString(key));
            }
        }
        kept.put(id, keep);
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    /**
     * title/artist/album are written into the file's tags (kept on the row when the file cannot be
     * tagged); the is_* flags are kept on the row.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int kind = match(uri);
        if (kind != MEDIA && kind != MEDIA_ID) {
            return 0;
        }
        refresh();
        int count = 0;
        for (long id : matchingIds(uri, kind, selection, selectionArgs)) {
            String path = stringOf("SELECT _data FROM audio WHERE _id=?", String.valueOf(id));
            ContentValues keep = kept.get(id);
            if (keep == null) {
                keep = new ContentValues();
                kept.put(id, keep);
            }
            Map<FieldKey, String> tags = new LinkedHashMap<>();
            for (String key : values.keySet()) {
                if (key.equals("title")) tags.put(FieldKey.TITLE, values.getAsString(key));
                else if (key.equals("artist")) tags.put(FieldKey.ARTIST, values.getAsString(key));
                else if (key.equals("album")) tags.put(FieldKey.ALBUM, values.getAsString(key));
                else if (KEPT_COLUMNS.contains(key)) keep.put(key, values.getAsString(key));
            }
            if (!tags.isEmpty()) {
                infoCache.remove(path);
                if (writeTags(new File(path), tags)) {
                    for (FieldKey key : tags.keySet()) {
                        keep.remove(key.name().toLowerCase(Locale.ROOT));
                    }
                } else {
                    for (Map.Entry<FieldKey, String> tag : tags.entrySet()) {
                        keep.put(tag.getKey().name().toLowerCase(Locale.ROOT), tag.getValue());
                    }
                }
            }
            count++;
        }
        if (count > 0) {
            refresh();
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Deletes the files of the matching rows; returns how many were deleted. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int kind = match(uri);
        if (kind != MEDIA && kind != MEDIA_ID) {
            return 0;
        }
        refresh();
        int count = 0;
        for (long id : matchingIds(uri, kind, selection, selectionArgs)) {
            String path = stringOf("SELECT _data FROM audio WHERE _id=?", String.valueOf(id));
            File file = new File(path);
            if (!file.exists() || file.delete()) {
                ids.remove(path);
                kept.remove(id);
                added.remove(id);
                extraFiles.remove(path);
                infoCache.remove(path);
                count++;
            }
        }
        if (count > 0) {
            refresh();
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Audio items open their file in the given mode; albumart/<album_id> opens the embedded picture. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int kind = match(uri);
        String id = kind == MEDIA_ID || kind == ALBUMART_ID ? uri.getPathSegments().get(3) : null;
        if (id == null) {
            throw new FileNotFoundException(uri.toString());
        }
        refresh();
        if (kind == MEDIA_ID) {
            String path = stringOf("SELECT _data FROM audio WHERE _id=?", id);
            if (path == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file opens in whatever mode is asked for, with no check on the caller. A device
            // checks ownership or permission and can refuse writes to items the calling app does
            // not own with a SecurityException.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }
        FileInfo art = null;
        try (Cursor c = db.rawQuery("SELECT _data FROM audio WHERE album_id=? ORDER BY _id", new String[]{id})) {
            while (art == null && c.moveToNext()) {
                FileInfo info = infoCache.get(c.getString(0));
                if (info != null && info.art != null) {
                    art = info;
                }
            }
        }
        if (art == null) {
            throw new FileNotFoundException("no album art for " + uri);
        }
        File folder = new File(getContext().getCacheDir(), "albumart");
        folder.mkdirs();
        File file = new File(folder, id + (art.artMime != null && art.artMime.contains("png") ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(art.art);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    // ---- rows from files -------------------------------------------------------------------

    private List<Long> matchingIds(Uri uri, int kind, String selection, String[] selectionArgs) {
        String where = kind == MEDIA_ID ? and("_id=?", selection) : selection;
        String[] args = kind == MEDIA_ID ? withArg(uri.getPathSegments().get(3), selectionArgs) : selectionArgs;
        List<Long> result = new ArrayList<>();
        try (Cursor c = db.query("audio", new String[]{"_id"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
        }
        return result;
    }

    private String stringOf(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long idFor(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    private static long idIn(Map<String, Long> map, String key) {
        Long id = map.get(key);
        if (id == null) {
            id = (long) map.size() + 1;
            map.put(key, id);
        }
        return id;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    private boolean isUnder(File file) {
        return canonical(file).startsWith(canonical(root) + File.separator);
    }

    /** Rebuilds the tables from the folder's audio files and the registered extra files. */
    private void refresh() {
        TreeSet<String> paths = new TreeSet<>();
        collect(root, paths);
        extraFiles.removeIf(path -> !new File(path).isFile());
        paths.addAll(extraFiles);
        ids.keySet().retainAll(paths);
        db.beginTransaction();
        try {
            db.delete("audio", null, null);
            db.delete("audio_genres", null, null);
            for (String path : paths) {
                insertRow(path);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void collect(File folder, TreeSet<String> paths) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (AUDIO_EXTENSIONS.contains(extension(file.getName()))) {
                paths.add(canonical(file));
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private void insertRow(String path) {
        File file = new File(path);
        long id = idFor(path);
        FileInfo info = infoCache.get(path);
        if (info == null || info.size != file.length() || info.modified != file.lastModified()) {
            info = new FileInfo(file);
            infoCache.put(path, info);
        }
        ContentValues keep = kept.containsKey(id) ? kept.get(id) : new ContentValues();
        Long dateAdded = added.get(id);
        if (dateAdded == null) {
            // date_added comes from the file's last-modified time, in seconds, when the path is
            // first seen. On a device it is the time the item was added to the store. Keeping the
            // first value in added stops it from moving when the file is rewritten later.
            dateAdded = file.lastModified() / 1000;
            added.put(id, dateAdded);
        }
        File parent = file.getParentFile();
        String lowerPath = path.toLowerCase(Locale.ROOT);
        boolean ringtone = lowerPath.contains("/ringtones/"), alarm = lowerPath.contains("/alarms/"),
                notification = lowerPath.contains("/notifications/"), podcast = lowerPath.contains("/podcasts/");

        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", path);
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        row.put("mime_type", info.readable || !keep.containsKey("mime_type") ? info.mime : keep.getAsString("mime_type"));
        String title = keep.containsKey("title") ? keep.getAsString("title") : info.title;
        row.put("title", title != null && !title.isEmpty() ? title : baseName(file.getName()));
        String artist = keep.containsKey("artist") ? keep.getAsString("artist") : info.artist;
        artist = artist != null && !artist.isEmpty() ? artist : UNKNOWN;
        row.put("artist", artist);
        row.put("artist_id", idIn(artistIds, artist));
        String album = keep.containsKey("album") ? keep.getAsString("album") : info.album;
        album = album != null && !album.isEmpty() ? album : parent != null ? parent.getName() : UNKNOWN;
        row.put("album", album);
        row.put("album_id", idIn(albumIds, album));
        row.put("album_artist", info.albumArtist);
        row.put("composer", info.composer);
        if (info.genre != null && !info.genre.isEmpty()) {
            long genreId = idIn(genreIds, info.genre);
            row.put("genre", info.genre);
            row.put("genre_id", genreId);
            ContentValues genre = new ContentValues();
            genre.put("_id", genreId);
            genre.put("name", info.genre);
            db.insertWithOnConflict("audio_genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
        }
        row.put("duration", info.readable || !keep.containsKey("duration") ? info.durationMs : keep.getAsLong("duration"));
        row.put("track", info.track);
        row.put("year", info.year);
        row.put("bitrate", info.bitrate);
        row.put("date_added", dateAdded);
        row.put("date_modified", file.lastModified() / 1000);
        if (parent != null) {
            row.put("bucket_id", (long) canonical(parent).toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", parent.getName());
            String relative = isUnder(file) ? canonical(parent).substring(Math.min(canonical(parent).length(),
                    canonical(root).length() + 1)) : canonical(parent);
            row.put("relative_path", relative.isEmpty() ? "" : relative + "/");
        }
        // Every row reports external_primary, and match accepts any volume segment starting with
        // "external" for the same folder. So every external volume lists the same rows, unlike a
        // device, where each volume lists only the items stored on it.
        row.put("volume_name", "external_primary");
        row.put("is_music", flag(keep, "is_music", !(ringtone || alarm || notification || podcast)));
        row.put("is_ringtone", flag(keep, "is_ringtone", ringtone));
        row.put("is_alarm", flag(keep, "is_alarm", alarm));
        row.put("is_notification", flag(keep, "is_notification", notification));
        row.put("is_podcast", flag(keep, "is_podcast", podcast));
        row.put("is_pending", flag(keep, "is_pending", false));
        db.insert("audio", null, row);
    }

    /** Flags arrive as 0/1, true/false or their strings. */
    private static int flag(ContentValues keep, String key, boolean fallback) {
        if (!keep.containsKey(key) || keep.get(key) == null) {
            return fallback ? 1 : 0;
        }
        String value = keep.getAsString(key);
        return value.equalsIgnoreCase("true") || (isNumber(value) && Long.parseLong(value) != 0) ? 1 : 0;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean writeTags(File file, Map<FieldKey, String> tags) {
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            boolean changed = false;
            for (Map.Entry<FieldKey, String> entry : tags.entrySet()) {
                if (!entry.getValue().equals(tag.getFirst(entry.getKey()))) {
                    if (entry.getValue().isEmpty()) {
                        tag.deleteField(entry.getKey());
                    } else {
                        tag.setField(entry.getKey(), entry.getValue());
                    }
                    changed = true;
                }
            }
            if (changed) {
                audio.commit();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** What one file says about itself; readable is false when jaudiotagger cannot read it. */
    private static final class FileInfo {
        final long size, modified;
        boolean readable;
        String mime, title, artist, album, albumArtist, composer, genre, artMime;
        long durationMs, bitrate;
        int track, year;
        byte[] art;

        FileInfo(File file) {
            size = file.length();
            modified = file.lastModified();
            mime = mimeOf(extension(file.getName()));
            try {
                AudioFile audio = AudioFileIO.read(file);
                AudioHeader header = audio.getAudioHeader();
                durationMs = Math.round(header.getPreciseTrackLength() * 1000);
                bitrate = header.getBitRateAsNumber() * 1000;
                readable = true;
                Tag tag = audio.getTag();
                if (tag != null) {
                    title = tag.getFirst(FieldKey.TITLE);
                    artist = tag.getFirst(FieldKey.ARTIST);
                    album = tag.getFirst(FieldKey.ALBUM);
                    albumArtist = emptyToNull(tag.getFirst(FieldKey.ALBUM_ARTIST));
                    composer = emptyToNull(tag.getFirst(FieldKey.COMPOSER));
                    genre = tag.getFirst(FieldKey.GENRE);
                    track = leadingNumber(tag.getFirst(FieldKey.TRACK));
                    year = leadingNumber(tag.getFirst(FieldKey.YEAR));
                    Artwork artwork = tag.getFirstArtwork();
                    if (artwork != null && artwork.getBinaryData() != null) {
                        art = artwork.getBinaryData();
                        artMime = artwork.getMimeType();
                    }
                }
            } catch (Exception e) {
                readable = false;
            }
        }

        private static String emptyToNull(String text) {
            return text == null || text.isEmpty() ? null : text;
        }

        /** "3/12" gives 3, "2019-05-01" gives 2019, text without leading digits gives 0. */
        private static int leadingNumber(String text) {
            int end = 0;
            while (text != null && end < text.length() && end < 9 && Character.isDigit(text.charAt(end))) {
                end++;
            }
            return end == 0 ? 0 : Integer.parseInt(text.substring(0, end));
        }

        private static String mimeOf(String extension) {
            switch (extension) {
                case "mp3": return "audio/mpeg";
                case "m4a": case "mp4": return "audio/mp4";
                case "aac": return "audio/aac";
                case "flac": return "audio/flac";
                case "ogg": case "oga": return "audio/ogg";
                case "opus": return "audio/opus";
                case "wav": return "audio/x-wav";
                case "aif": case "aiff": return "audio/x-aiff";
                case "wma": return "audio/x-ms-wma";
                default: return "audio/*";
            }
        }
    }
}
