/*
 * Listens on the player's emitter for setVideoStill, loads the event's still into the given Fresco
 * view, and then emits didSetVideoStill with the same properties, so listeners of that event still
 * hear it.
 */
package com.obnozo.dkids.brightcove;

import android.net.Uri;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URI;

/**
 * Shows the video still of each setVideoStill event in a Fresco view, in place of the player's own
 * still display, then tells the player with didSetVideoStill.
 */
public class FrescoVideoStillDisplayComponent extends AbstractComponent {

  public FrescoVideoStillDisplayComponent(final SimpleDraweeView imageView, final EventEmitter eventEmitter) {
    super(eventEmitter);
    addListener("setVideoStill", new EventListener() {
      @Override
      public void processEvent(Event event) {
        URI still = (URI) event.getProperty("video_still");
        // An event without a still is dropped: the view keeps its previous image and no
        // didSetVideoStill follows.
        if (still == null) {
          return;
        }
        // Fresco takes an android.net.Uri, so the java.net.URI is carried over through its string
        // form.
        imageView.setImageURI(Uri.parse(still.toString()));
        eventEmitter.emit("didSetVideoStill", event.properties);
      }
    });
  }
}
