/*
 * Groups a song list into albums, artists, genres and folders on the repository, sorts each
 * grouping as the stored preferences say, and signals completion through the repository's LiveData
 * flags. run launches four independent coroutines on Dispatchers.Default in the injected scope.
 * Each coroutine writes only its own repository list and then posts true to the matching flag, so
 * observers may see the four flags arrive in any order. The scope must be assigned before run is
 * called.
 */
package app.playlist.sync

import android.content.Context

import app.library.model.Song
import app.prefs.PreferenceStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GetAllAudioCoroutine(
    private val repository: ReadAudioFromDeviceRepository,
    private val audioFiles: MutableList<Song>,
    private val context: Context
) {
    /**
     * This must be set before run, because reading it uninitialized throws
     * UninitializedPropertyAccessException; loadCategories assigns its coroutineScope here so the
     * caller suspends until all four launches finish.
     */
    lateinit var scope: CoroutineScope
    fun run() {
        scope.launch(Dispatchers.Default) {
            repository.albums = repository.groupByAlbum(audioFiles)
            // A key that matches no branch below leaves the albums in grouping order, which is the
            // order in which each album's first song appears in audioFiles.
            val selectedSortKey =
                PreferenceStore.getPreference(
                    context,
                    "albumFragment",
                    "album"
                ).toString()
            // Any stored value other than "ASC" is treated as "DESC".
            val sortingOrder =
                if (PreferenceStore.getPreference(
                        context,
                        "albumOrder",
                        "ASC"
                    ).toString() == "ASC"
                ) "ASC" else "DESC"

            // The key "album" sorts by albumName (sortKey 0) and "artist" sorts by artistName
            // (sortKey 1), both case-insensitively; "trackNumber" sorts with
            // AlbumSongCountComparator.
            when (selectedSortKey) {
                "album" -> repository.albums.sortWith(
                    SortKeyComparator(
                        sortKey = 0,
                        comparator = String.CASE_INSENSITIVE_ORDER
                    )
                )
                "artist" -> repository.albums.sortWith(
                    SortKeyComparator(
                        sortKey = 1,
                        comparator = String.CASE_INSENSITIVE_ORDER
                    )
                )
                "trackNumber" -> repository.albums.sortWith(AlbumSongCountComparator())
            }
            // Descending order is the ascending sort reversed, so names B, a, C sort to a, B, C
            // and then become C, B, a.
            if (sortingOrder == "DESC") repository.albums.reverse()
            // postValue is used because this runs off the main thread; LiveData delivers the value
            // to observers on the main thread later.
            repository.albumsLoaded.postValue(true)
        }
        scope.launch(Dispatchers.Default) {
            repository.artists = repository.groupByArtist(audioFiles)
            val selectedSortKey =
                PreferenceStore.getPreference(
                    context,
                    "artistFragment",
                    "artist"
                ).toString()
            val sortingOrder = if (PreferenceStore.getPreference(context,
                    "artistOrder",
                    "ASC").toString() == "ASC") "ASC" else "DESC"
            // Only "artist" and "trackNumber" are handled here, so any other key keeps the artists
            // in grouping order.
            when (selectedSortKey) {
                "artist" -> repository.artists.sortWith(
                    ArtistNameComparator(String.CASE_INSENSITIVE_ORDER)
                )
                "trackNumber" -> repository.artists.sortWith(ArtistSongCountComparator())
            }
            if (sortingOrder == "DESC") repository.artists.reverse()
            repository.artistsLoaded.postValue(true)
        }
        scope.launch(Dispatchers.Default) {
            repository.genres = repository.groupByGenre(context, audioFiles)
            // Genres are always sorted by name first, and only the direction comes from the
            // genresOrder preference.
            repository.genres.sortWith(GenreNameComparator(String.CASE_INSENSITIVE_ORDER))
            val sortingOrder =
                PreferenceStore.getPreference(
                    context,
                    "genresOrder",
                    "ASC"
                ).toString()
            if (sortingOrder != "ASC") repository.genres.reverse()
            repository.genresLoaded.postValue(true)
        }
        scope.launch(Dispatchers.Default) {
            // Folders always end up in ascending case-insensitive name order, because no
            // preference is read for them.
            repository.folders = repository.groupByFolder(audioFiles)
            repository.folders.sortWith(FolderNameComparator(String.CASE_INSENSITIVE_ORDER))
            repository.foldersLoaded.postValue(true)
        }
    }
}
