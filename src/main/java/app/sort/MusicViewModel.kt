/*
 * Keeps the selection state for the music screens and orders the device library lists that
 * ReadAudioFromDeviceRepository holds. loadSongs queries MediaStore for audio rows and builds a
 * Song from each. It sorts them by the stored song preferences, stores them in the repository and
 * posts tracksLoaded, then builds categories in a background coroutine. applySortOrder re-reads
 * the song, album, artist and genre preferences, reorders each list and then sets the matching
 * flag. The flags are the repository's own LiveData objects, so a change made on either side
 * reaches the same observers.
 */
package app.sort

import app.library.model.Album
import app.library.model.Artist
import app.library.model.Song
import app.library.model.SongFolder
import app.playlist.db.PlaylistSongEntity
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.playlist.sync.SortKeyComparator
import com.lanradex.promusicplayer.repository.db.PlaylistSongDatabase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MusicViewModel(application: android.app.Application) :
    androidx.lifecycle.AndroidViewModel(application) {
    /**
     * Kept so that loadSongs can reach the content resolver and the preference store without a
     * Context from the caller.
     */
    private val application: android.app.Application
    val selectedAlbumId: androidx.lifecycle.MutableLiveData<Int>
    val selectedArtistId: androidx.lifecycle.MutableLiveData<Int>
    val selectedPlaylistId: androidx.lifecycle.MutableLiveData<String>
    val selectedGenreName: androidx.lifecycle.MutableLiveData<String>
    var selectedPosition: Int = 0
    /**
     * Changed only through setPlaylistTitle, because the setter is private.
     */
    var playlistTitle: String = ""
        private set
    val selectedFolderName: androidx.lifecycle.MutableLiveData<String>
    val songsSorted: androidx.lifecycle.MutableLiveData<Boolean>
    val albumsSorted: androidx.lifecycle.MutableLiveData<Boolean>
    val artistsSorted: androidx.lifecycle.MutableLiveData<Boolean>
    val genresSorted: androidx.lifecycle.MutableLiveData<Boolean>
    val foldersSorted: androidx.lifecycle.MutableLiveData<Boolean>
    val progress: androidx.lifecycle.MutableLiveData<Int>
    val database: PlaylistSongDatabase
    var detailShown: Boolean = false


    fun setPlaylistTitle(title: String) {
        this.playlistTitle = title
    }

    /**
     * Must run on the main thread, because it sets the flags with value =, and LiveData only
     * allows setValue there.
     */
    fun applySortOrder(context: android.content.Context) {
        val songs: MutableList<Song> =
            ReadAudioFromDeviceRepository.getInstance().allTracks
        val songSort: String =
            app.prefs.PreferenceStore.getPreference(context, "songFragment", "name").toString()
        val songOrder: String =
            app.prefs.PreferenceStore.getPreference(context, "songOrder", "ASC").toString()
        // Maps the stored key to a SongComparator, passing the integer through unchanged. A key
        // that matches no branch keeps the current order, and the direction step below still
        // reverses that order.
        when (songSort) {
            "artist" -> songs.sortWith(
                SongComparator<Any>(2, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "dateAdded" -> songs.sortWith(
                SongComparator<Any>(3, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "name" -> songs.sortWith(
                SongComparator<Any>(0, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "album" -> songs.sortWith(
                SongComparator<Any>(1, java.lang.String.CASE_INSENSITIVE_ORDER)
            )
        }
        // Any value other than exactly "ASC" counts as descending, so "asc" reverses too.
        // Reversing an ascending result gives descending order: names A, B, C become C, B, A.
        if (songOrder != "ASC") {
            songs.reverse()
        }
        // Set after both sorting and reversing, so observers notified by this assignment read the
        // final order.
        songsSorted.value = true

        val albums: MutableList<Album> =
            ReadAudioFromDeviceRepository.getInstance().albums
        val albumSort: String =
            app.prefs.PreferenceStore.getPreference(context, "albumFragment", "album").toString()
        val albumOrder: String =
            app.prefs.PreferenceStore.getPreference(context, "albumOrder", "ASC").toString()
        // Album key: trackNumber uses AlbumSongCountComparator, and the other two pass 0 or 1 to
        // SortKeyComparator with a case-insensitive string order. Any other key leaves the albums
        // as they are before the direction is applied.
        when (albumSort) {
            "trackNumber" -> albums.sortWith(
                app.sort.AlbumSongCountComparator<Any>()
            )

            "artist" -> albums.sortWith(
                SortKeyComparator<Any>(1, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "album" -> albums.sortWith(
                SortKeyComparator<Any>(0, java.lang.String.CASE_INSENSITIVE_ORDER)
            )
        }

        // Uses the same rule as songs: anything but "ASC" reverses the list.
        if (albumOrder != "ASC") {
            albums.reverse()
        }
        albumsSorted.value = true

        val artists: MutableList<Artist> =
            ReadAudioFromDeviceRepository.getInstance().artists
        val artistSort: String =
            app.prefs.PreferenceStore.getPreference(context, "artistFragment", "artist").toString()
        val artistOrder: String =
            app.prefs.PreferenceStore.getPreference(context, "artistOrder", "ASC").toString()
        // Only "artist" and "trackNumber" sort the artists. Any other stored value skips sorting
        // but still honours artistOrder.
        when (artistSort) {
            "artist" -> artists.sortWith(
                app.sort.ArtistNameComparator<Any>(java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "trackNumber" -> artists.sortWith(
                app.sort.ArtistSongCountComparator<Any>()
            )
        }

        if (artistOrder != "ASC") {
            artists.reverse()
        }
        artistsSorted.value = true

        val genres: MutableList<SongFolder> =
            ReadAudioFromDeviceRepository.getInstance().genres
        // Genres have no sort-key preference, so they are always ordered by GenreNameComparator
        // before their direction is applied.
        genres.sortWith(
            app.sort.GenreNameComparator<Any>(java.lang.String.CASE_INSENSITIVE_ORDER)
        )
        val genresOrder: String =
            app.prefs.PreferenceStore.getPreference(context, "genresOrder", "ASC").toString()
        if (genresOrder != "ASC") {
            genres.reverse()
        }
        genresSorted.value = true
    }

    /**
     * Runs the ContentResolver query on the calling thread and signals with postValue, which may
     * be called from any thread, unlike the setValue calls in applySortOrder.
     */
    fun loadSongs() {
        val readAudioFromDeviceRepository: ReadAudioFromDeviceRepository =
            ReadAudioFromDeviceRepository.getInstance()
        val context: android.content.Context = application
        // The filter clause comes from the repository. No selection arguments are passed, so the
        // clause must be complete by itself.
        val selection: String = readAudioFromDeviceRepository.selection
        val songs: java.util.ArrayList<Song> =
            java.util.ArrayList<Song>()
        // On API 29 and later the folder name comes from bucket_display_name. Older versions
        // derive it from the _data file path in the else branch.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            context.getContentResolver()
                .query(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    readAudioFromDeviceRepository.audioProjection,
                    selection,
                    null as Array<String?>?,
                    null as String?
                )
                ?.use { cursor ->
                    val idCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "_id"
                        )
                    // Indexes are looked up once per cursor. getColumnIndexOrThrow throws
                    // IllegalArgumentException if audioProjection lacks a column, which ends the
                    // load before any song is added.
                    val titleCol: Int =
                        cursor.getColumnIndexOrThrow("title")
                    val trackCol: Int =
                        cursor.getColumnIndexOrThrow("track")
                    val yearCol: Int =
                        cursor.getColumnIndexOrThrow("year")
                    val durationCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "duration"
                        )
                    val bucketCol: Int =
                        cursor.getColumnIndexOrThrow("bucket_display_name")
                    val dateModifiedCol: Int =
                        cursor.getColumnIndexOrThrow("date_modified")
                    val albumIdCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "album_id"
                        )
                    val albumCol: Int =
                        cursor.getColumnIndexOrThrow("album")
                    val artistIdCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "artist_id"
                        )
                    val artistCol: Int =
                        cursor.getColumnIndexOrThrow("artist")
                    val dateAddedCol: Int =
                        cursor.getColumnIndexOrThrow("date_added")
                    // moveToNext starts before the first row, so an empty result adds nothing. The
                    // empty list is still sorted, stored and flagged below.
                    while (cursor.moveToNext()) {
                        val id: Int = cursor.getInt(idCol)
                        val title: String = cursor.getString(titleCol)
                        val track: Int = cursor.getInt(trackCol)
                        val year: Int = cursor.getInt(yearCol)
                        val duration: Long = cursor.getLong(durationCol)
                        // A null bucket, album or artist becomes an empty string, so Song always
                        // receives non-null text for these fields.
                        var folder: String? = cursor.getString(bucketCol)
                        if (folder == null) {
                            folder = ""
                        }
                        val dateModified: Long = cursor.getLong(dateModifiedCol)
                        val albumId: Int = cursor.getInt(albumIdCol)
                        var album: String? = cursor.getString(albumCol)
                        if (album == null) {
                            album = ""
                        }
                        val artistId: Int = cursor.getInt(artistIdCol)
                        var artist: String? = cursor.getString(artistCol)
                        if (artist == null) {
                            artist = ""
                        }
                        val dateAdded: String = cursor.getString(dateAddedCol)
                        val contentUri: android.net.Uri =
                            android.content.ContentUris.withAppendedId(
                                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                id.toLong()
                            )
                        // The last argument is the constant "unknown" for every song, in both
                        // branches.
                        songs.add(
                            Song(
                                id,
                                contentUri,
                                title,
                                track,
                                year,
                                duration,
                                folder,
                                dateModified,
                                albumId,
                                album,
                                artistId,
                                artist,
                                dateAdded,
                                "unknown"
                            )
                        )
                    }
                }
        } else {
            // Same query, projection and selection as the branch above. Only the way the folder is
            // found differs.
            context.getContentResolver()
                .query(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    readAudioFromDeviceRepository.audioProjection,
                    selection,
                    null as Array<String?>?,
                    null as String?
                )
                ?.use { cursor ->
                    val idCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "_id"
                        )
                    val titleCol: Int =
                        cursor.getColumnIndexOrThrow("title")
                    val trackCol: Int =
                        cursor.getColumnIndexOrThrow("track")
                    val yearCol: Int =
                        cursor.getColumnIndexOrThrow("year")
                    val durationCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "duration"
                        )
                    // Holds the file path, which is used only to derive the folder name below.
                    val dataCol: Int =
                        cursor.getColumnIndexOrThrow("_data")
                    val dateModifiedCol: Int =
                        cursor.getColumnIndexOrThrow("date_modified")
                    val albumIdCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "album_id"
                        )
                    val albumCol: Int =
                        cursor.getColumnIndexOrThrow("album")
                    val artistIdCol: Int =
                        cursor.getColumnIndexOrThrow(
                            "artist_id"
                        )
                    val artistCol: Int =
                        cursor.getColumnIndexOrThrow("artist")
                    val dateAddedCol: Int =
                        cursor.getColumnIndexOrThrow("date_added")
                    while (cursor.moveToNext()) {
                        val id: Int = cursor.getInt(idCol)
                        val title: String = cursor.getString(titleCol)
                        val track: Int = cursor.getInt(trackCol)
                        val year: Int = cursor.getInt(yearCol)
                        val duration: Long = cursor.getLong(durationCol)
                        val data: String? = cursor.getString(dataCol)
                        val dateModified: Long = cursor.getLong(dateModifiedCol)
                        val albumId: Int = cursor.getInt(albumIdCol)
                        var album: String? = cursor.getString(albumCol)
                        if (album == null) {
                            album = ""
                        }
                        val artistId: Int = cursor.getInt(artistIdCol)
                        var artist: String? = cursor.getString(artistCol)
                        if (artist == null) {
                            artist = ""
                        }
                        val dateAdded: String = cursor.getString(dateAddedCol)
                        val contentUri: android.net.Uri =
                            android.content.ContentUris.withAppendedId(
                                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                id.toLong()
                            )
                        // Name of the parent directory taken from the file path
                        val folder: String = try {
                            // For /sdcard/Music/Rock/a.mp3, lastSlash points at the slash before
                            // a.mp3. A null path throws on !!, and a path with no slash makes
                            // substring(0, -1) throw; both end in "unknown".
                            val lastSlash: Int = data!!.lastIndexOf("/")
                            // Searching the text up to lastSlash finds the slash before Rock, and
                            // +1 skips it, so the result is Rock. For /a.mp3 both bounds are 0,
                            // which gives an empty name rather than "unknown".
                            val prevSlash: Int =
                                data.substring(0, lastSlash).lastIndexOf("/") + 1
                            data.substring(prevSlash, lastSlash)
                        } catch (ex: Exception) {
                            "unknown"
                        }
                        songs.add(
                            Song(
                                id,
                                contentUri,
                                title,
                                track,
                                year,
                                duration,
                                folder,
                                dateModified,
                                albumId,
                                album,
                                artistId,
                                artist,
                                dateAdded,
                                "unknown"
                            )
                        )
                    }
                }
        }

        // Uses the same preference keys and comparator mapping as applySortOrder. The two blocks
        // must stay in step, or a fresh load and a re-sort will order songs differently.
        val songSort: String =
            app.prefs.PreferenceStore.getPreference(context, "songFragment", "name").toString()
        val songOrder: String =
            app.prefs.PreferenceStore.getPreference(context, "songOrder", "ASC").toString()
        when (songSort) {
            "artist" -> songs.sortWith(
                SongComparator<Any>(2, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "dateAdded" -> songs.sortWith(
                SongComparator<Any>(3, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "name" -> songs.sortWith(
                SongComparator<Any>(0, java.lang.String.CASE_INSENSITIVE_ORDER)
            )

            "album" -> songs.sortWith(
                SongComparator<Any>(1, java.lang.String.CASE_INSENSITIVE_ORDER)
            )
        }
        if (songOrder != "ASC") {
            songs.reverse()
        }
        // The list is stored before tracksLoaded is posted, so observers that read allTracks when
        // notified find these songs.
        readAudioFromDeviceRepository.allTracks = songs
        readAudioFromDeviceRepository.tracksLoaded.postValue(true)
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default. tracksLoaded
        // observers can therefore fire before the categories are built.
        GlobalScope.launch {
            readAudioFromDeviceRepository.loadCategories(songs, context)
        }
    }

    /**
     * Reads the repository's allTracks on each call instead of caching the list in this ViewModel.
     */
    fun getSongs(): MutableList<Song> {
        return ReadAudioFromDeviceRepository.getInstance().allTracks
    }

    /**
     * Must be called from a coroutine. A null playlistId is passed to the DAO unchanged.
     */
    suspend fun getPlaylistSongs(playlistId: String?): List<PlaylistSongEntity> {
        return database.playlistSongDao().getPlaylistSongs(playlistId)
    }

    /**
     * The four sorted flags are the repository's own loaded LiveData objects, and foldersSorted
     * is its foldersLoaded, so setting either side notifies both sets of observers.
     */
    init {
        this.application = application
        this.selectedAlbumId = androidx.lifecycle.MutableLiveData<Int>()
        this.selectedArtistId = androidx.lifecycle.MutableLiveData<Int>()
        this.selectedPlaylistId = androidx.lifecycle.MutableLiveData<String>()
        this.selectedGenreName = androidx.lifecycle.MutableLiveData<String>()
        this.playlistTitle = ""
        this.selectedFolderName = androidx.lifecycle.MutableLiveData<String>()
        this.songsSorted = ReadAudioFromDeviceRepository.getInstance().tracksLoaded
        this.albumsSorted = ReadAudioFromDeviceRepository.getInstance().albumsLoaded
        this.artistsSorted = ReadAudioFromDeviceRepository.getInstance().artistsLoaded
        this.genresSorted = ReadAudioFromDeviceRepository.getInstance().genresLoaded
        this.foldersSorted = ReadAudioFromDeviceRepository.getInstance().foldersLoaded
        this.progress = androidx.lifecycle.MutableLiveData<Int>()
        // getApplication supplies the application context, so the database is not tied to any
        // Activity.
        this.database =
            com.lanradex.promusicplayer.repository.db.PlaylistSongDatabase.getDatabase(
                getApplication<android.app.Application>()
            )
    }
}
