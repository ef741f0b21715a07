/*
 * Calls the RNNewRelic module through the host. sendEvent must resolve "Done" or reject with the
 * thrown exception, and the interaction and attribute calls must return without throwing.
 */
package com.obnozo.dkids.newrelic;

import com.obnozo.dkids.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnozo.dkids.example.ReactHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RNNewRelicModuleTest {
  private final ReactHost host = new ReactHost();

  @Test
  public void sendEventResolvesDoneAndRejectsNullAttributes() {
    assertEquals("resolve: Done", host.promise("RNNewRelic", "sendEvent", "Playback", "start", map("videoId", "v1")));
    // The rejection text begins with the exception's class name, so a NullPointerException from
    // the null map reaches JavaScript as a rejection rather than a crash.
    assertTrue(((String) host.promise("RNNewRelic", "sendEvent", "Playback", "start", null))
        .startsWith("reject: java.lang.NullPointerException"));
  }

  @Test
  public void interactionsAndAttributes() {
    String id = ((String) host.promise("RNNewRelic", "startInteraction", "browse")).replace("resolve: ", "");
    // Requires 36 characters of hex digits and hyphens, the length of a UUID string; the hyphen
    // positions are not checked.
    assertTrue(id, id.matches("[0-9a-f-]{36}"));
    // New Relic's agent does not start here (it needs its build plugin's instrumentation), so what these
    // calls hand to it can't be observed: they only show that each reaches the agent without failing.
    host.call("RNNewRelic", "endInteraction", id);
    host.call("RNNewRelic", "setAttribute", "profile", "kid");
    host.call("RNNewRelic", "removeAttribute", "profile");
  }
}
