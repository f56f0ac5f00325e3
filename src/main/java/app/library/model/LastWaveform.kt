/*
 * Plain global state: any code can overwrite either value, and nothing guards concurrent access.
 */
package app.library.model

/**
 * The song last opened in the trim screen and the waveform image it showed. Both values start
 * at 0 in every new process.
 */
object LastWaveform {
    var songId: Int = 0
    var image: Int = 0
}
