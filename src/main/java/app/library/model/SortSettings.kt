package app.library.model

/**
 * Both values start at 0 in every new process.
 */
object SortSettings {
    var sortType: Int = 0
    var sortOrder: Int = 0
}
