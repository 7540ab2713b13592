package com.velrotor.areader.linkpulse

import com.velrotor.reader.base.tracking.AbstractTracker

/**
 * Stand-in for the LinkPulse analytics tracker, a service that is not rebuilt here: it takes
 * every call and reports none.
 */
object LinkPulseTracker : AbstractTracker()
