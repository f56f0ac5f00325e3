/*
 * Holds the device's music library as flat songs and as derived groupings, with a LiveData flag
 * for each grouping that is set once that grouping is ready. A single shared instance comes from
 * getInstance. loadCategories hands a song list to GetAllAudioCoroutine, which calls the groupBy
 * methods concurrently, sorts the results and stores them in the albums, artists, genres and
 * folders fields before posting the flags. The query selection and the projections name the
 * MediaStore audio rows and columns to read.
 */
package app.playlist.sync

import android.content.Context
import android.os.Build
import android.provider.BaseColumns
import android.provider.MediaStore

import app.library.model.Album
import app.library.model.Artist
import app.library.model.Song
import app.library.model.SongCollection
import app.library.model.SongFolder

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.coroutineScope

class ReadAudioFromDeviceRepository {
    /**
     * GetAllAudioCoroutine reassigns these lists and then sorts and reverses them in place before
     * posting the matching flag, so readers should wait for that flag.
     */
    var allTracks: MutableList<Song> = ArrayList()
    var albums: MutableList<Album> = ArrayList()
    var artists: MutableList<Artist> = ArrayList()
    var genres: MutableList<SongFolder> = ArrayList()
    var folders: MutableList<SongCollection> = ArrayList()

    /**
     * Each flag is posted true once its list is ready; this class never sets any of them to false.
     */
    val tracksLoaded = MutableLiveData<Boolean>()
    val albumsLoaded = MutableLiveData<Boolean>()
    val artistsLoaded = MutableLiveData<Boolean>()
    val genresLoaded = MutableLiveData<Boolean>()
    val foldersLoaded = MutableLiveData<Boolean>()

    /**
     * This SQL selection keeps only rows flagged as music that have a non-empty title.
     */
    val selection = "is_music!=0 AND title != ''"
    private val genreProjection: Array<String> = arrayOf(
        BaseColumns._ID,
        MediaStore.Audio.Genres.NAME
    )
    /**
     * The projection is fixed at construction from the running SDK: from Android 10 (Q) it reads
     * BUCKET_DISPLAY_NAME, and earlier versions read the DATA column in the same position.
     */
    val audioProjection: Array<String>

    companion object {
        // lazy initializes synchronized by default, so concurrent first calls to getInstance still
        // share one instance.
        private val create by lazy { ReadAudioFromDeviceRepository() }
        fun getInstance() = create
    }

    constructor() {
        audioProjection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                BaseColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DATE_ADDED
            );
        } else {
            arrayOf(
                BaseColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DATE_ADDED
            )
        }
    }

    /**
     * Groups songs by albumId in order of first appearance: albumIds 5, 7, 5 give two albums, [s1,
     * s3] and [s2]. Each song scans every album built so far, so the cost grows with songs times
     * albums.
     */
    fun groupByAlbum(data: List<Song>): ArrayList<Album> {
        val albums: ArrayList<Album> = ArrayList()
        if (data.isNotEmpty()) {
            for (song in data) {
                val albumId = song.albumId
                var found = false
                for (album in albums) {
                    // An album with no songs is never matched, but every album added below already
                    // holds one song.
                    if (album.songs.isNotEmpty() && album.albumId == albumId) {
                        album.songs.add(song)
                        found = true
                        break
                    }
                }
                if (!found) {
                    // The new Album gets no field assigned here; the song is only added to its
                    // songs.
                    val album = Album()
                    album.songs.add(song)
                    albums.add(album)
                }
            }
        }
        return albums
    }

    /**
     * Uses the same first-appearance grouping as groupByAlbum, keyed by artistId.
     */
    fun groupByArtist(data: List<Song>): ArrayList<Artist> {
        val artists: ArrayList<Artist> = ArrayList()
        if (data.isNotEmpty()) {
            for (song in data) {
                val artistId = song.artistId
                var found = false
                for (artist in artists) {
                    if (artist.songs.isNotEmpty() && artist.artistId == artistId) {
                        artist.songs.add(song)
                        found = true
                        break
                    }
                }
                if (!found) {
                    val artist = Artist()
                    artist.songs.add(song)
                    artists.add(artist)
                }
            }
        }
        return artists
    }

    /**
     * Groups by the exact folderPath string, so paths that differ only in case form separate
     * folders; unlike album and artist grouping, the group's name is set here from the song.
     */
    fun groupByFolder(data: List<Song>): ArrayList<SongCollection> {
        val folders: ArrayList<SongCollection> = ArrayList()
        for (song in data) {
            val folderName = song.folderPath
            var found = false
            for (folder in folders) {
                if (folder.songs.isNotEmpty() && folder.name == folderName) {
                    folder.songs.add(song)
                    found = true
                    break
                }
            }
            if (!found) {
                val folder = SongCollection()
                folder.name = folderName
                folder.songs.add(song)
                folders.add(folder)
            }
        }
        return folders
    }

    /**
     * Runs one content-resolver query per song, so the cost grows with library size; it also
     * writes the resolved genre into the genres field of each input song.
     */
    fun groupByGenre(context: Context, data: List<Song>): ArrayList<SongFolder> {
        val genres: ArrayList<SongFolder> = ArrayList()
        for (song in data) {
            val uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", song.id)
            val cursor = context.contentResolver.query(uri, genreProjection, null, null, null)
            // The name stays "unknown" when the query returns null or no rows.
            var genreName = "unknown"
            cursor?.use {
                val genresColumn = it.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)
                // Each row overwrites the previous one, so a song with several genre rows is filed
                // only under the last row returned.
                while (it.moveToNext()) {
                    genreName = it.getString(genresColumn)
                }
            }
            song.genres = genreName

            var found = false
            for (genre in genres) {
                if (genre.songs.isNotEmpty() && genre.name == genreName) {
                    genre.songs.add(song)
                    found = true
                    break
                }
            }

            if (!found) {
                val songFolder = SongFolder()
                songFolder.name = genreName
                songFolder.songs.add(song)
                genres.add(songFolder)
            }
        }
        return genres
    }

    /**
     * Builds albums, artists, genres and folders from the songs; returns when all four are done.
     */
    suspend fun loadCategories(songs: MutableList<Song>, context: Context) = coroutineScope {
        // coroutineScope does not return until every coroutine launched by run has completed, so
        // all four flags have been posted by the time loadCategories resumes.
        GetAllAudioCoroutine(this@ReadAudioFromDeviceRepository, songs, context).also { it.scope = this }.run()
    }
}
