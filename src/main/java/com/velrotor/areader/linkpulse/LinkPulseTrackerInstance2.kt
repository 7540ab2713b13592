/*
 * Supplies the LinkPulseTracker object through a single shared function-object instance held in
 * the companion.
 */
package com.velrotor.areader.linkpulse

internal class LinkPulseTrackerInstance2 : () -> LinkPulseTracker {
  override fun invoke(): LinkPulseTracker {
    return LinkPulseTracker
  }

  companion object {
    internal val instance = LinkPulseTrackerInstance2()
  }
}
