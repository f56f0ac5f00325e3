package app.audio.effects

/**
 * Listener type of AudioEffects.listener.
 */
interface AudioEffectListener
