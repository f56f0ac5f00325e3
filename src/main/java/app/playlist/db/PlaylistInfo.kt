/*
 * Room entity for a playlist; id stays null until Room generates it on insert.
 */
package app.playlist.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class PlaylistInfo {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
    var name: String = ""
    var description: String = ""
    var order:Int = 1
}
