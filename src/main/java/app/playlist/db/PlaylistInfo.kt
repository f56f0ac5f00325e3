package app.playlist.db

/**
 * A plain holder. id stays null until it is assigned, and order starts at 1.
 */
class PlaylistInfo {
    var id: Int? = null
    var name: String = ""
    var description: String = ""
    var order:Int = 1
}
