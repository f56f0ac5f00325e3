/*
 * Reads the picture embedded in a song's audio file and shows it on the main player screen. load()
 * must run in a coroutine. Reading and decoding the picture happen on the caller's dispatcher, and
 * only the view updates switch to the main thread. The retriever is released in finally whatever
 * happens.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever

import app.library.model.Song

import best.audio.music.player.R

import com.bumptech.glide.Glide

import jp.wasabeef.blurry.Blurry

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CoverArtLoader(private val activity: MainActivity, private val song: Song, private var coverBitmap: Bitmap?) {
    suspend fun load(){
        val metaData = MediaMetadataRetriever()
        try {
            metaData.setDataSource(activity, song.uri)
            val artBytes = metaData.embeddedPicture
            if (artBytes != null) {
                //embedded pictures larger than this are not decoded
                coverBitmap = if (artBytes.size > 150000) null else
                    BitmapFactory.decodeByteArray(artBytes, 0, artBytes.size)

          // When the file has no picture, the picture is too large or BitmapFactory cannot decode
          // it, this block is skipped and the screen keeps its previous cover.
          coverBitmap?.let {


              // The scaled copy feeds only the blur; the player image gets the full decoded
              // bitmap.
              val scaledBitmap = activity.scaleBitmap(it,500)
                              withContext(Dispatchers.Main) {


                Glide.with(activity)
                    .load(coverBitmap)
                    .into(activity.img_main_player_song)

                Blurry.with(activity)
                    .radius(10)
                    .sampling(8)
                    .from(scaledBitmap)
                    .into(activity.bg_blur)
                Glide.with(activity)
                    .load(R.drawable.img_circle_gow)
                    .into(activity.img_gow_cir)


            }

            }

            }
        }
        catch (exception:Exception){
            // failures while reading the cover art are ignored
        }
        finally {
            try{
                metaData.release()
            }
            catch (e:Exception){

            }
        }
    }
}
