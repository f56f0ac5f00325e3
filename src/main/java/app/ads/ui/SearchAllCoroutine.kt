/*
 * Searches songs, albums and artists for the filter, ignoring accents and case in the searched
 * text, and fills a list with labelled sections. The three filters run at once as async jobs on
 * the IO dispatcher, all started before any await. sortType then sets the section order, and the
 * merged list is handed to the activity's adapter.
 */
package app.ads.ui

import app.library.model.Song
import app.playlist.sync.ReadAudioFromDeviceRepository
import com.lanradex.promusicplayer.ui.activitys.SearchActivity
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.searchAllCoroutine(
    activity: SearchActivity,
    songList: List<Song>,
    filter: String,
    sortType: Int,
    displayedData: MutableList<Any>
) {
    // Splits accented letters into base letters plus combining marks with NFD, strips the marks
    // and lowercases with the root locale. It then checks whether the query appears as a
    // substring, so "Café" becomes "cafe", which contains "caf".
    fun containsIgnoreAccent(text: String?, query: String): Boolean {
        val normalized = Normalizer.normalize(text, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        val normalizedText = pattern.matcher(normalized).replaceAll("")

        return normalizedText.lowercase(Locale.ROOT).contains(query)
    }

    val songsDeferred = async {
        withContext(Dispatchers.IO) {
            songList.filter { containsIgnoreAccent(it.title, filter) }
        }
    }

    // Albums and artists are taken from the repository singleton on the calling context; only the
    // filtering moves to IO.
    val albums = ReadAudioFromDeviceRepository.getInstance().albums
    val albumsDeferred = async {
        withContext(Dispatchers.IO) {
            albums.filter {
                containsIgnoreAccent(it.albumName, filter)
            }
        }
    }
    val artists = ReadAudioFromDeviceRepository.getInstance().artists
    val artistsDeferred = async {
        withContext(Dispatchers.IO) {
            artists.filter {
                containsIgnoreAccent(it.artistName, filter)
            }
        }
    }

    // Adds the label and then its items, but only when the result is non-empty, so a header never
    // appears without rows.
    fun addSection(label: String, items: List<Any>?) {
        if (!items.isNullOrEmpty()) {
            displayedData.add(label)
            displayedData.addAll(items)
        }
    }

    // Awaiting in this order only sets the order of the appends, since all three jobs are already
    // running.
    when (sortType) {
        // Albums trước
        0 -> {
            addSection("Albums", albumsDeferred.await())
            addSection("Artists", artistsDeferred.await())
            addSection("Songs", songsDeferred.await())
        }

        // Songs trước
        1 -> {
            addSection("Songs", songsDeferred.await())
            addSection("Albums", albumsDeferred.await())
            addSection("Artists", artistsDeferred.await())
        }

        // Artists trước
        2 -> {
            addSection("Artists", artistsDeferred.await())
            addSection("Albums", albumsDeferred.await())
            addSection("Songs", songsDeferred.await())
        }

        // Default: Songs, Albums, Artists
        else -> {
            addSection("Songs", songsDeferred.await())
            addSection("Albums", albumsDeferred.await())
            addSection("Artists", artistsDeferred.await())
        }
    }

    // Sections are added after whatever displayedData already held.
    activity.searchAdapter?.setData(displayedData)
}
