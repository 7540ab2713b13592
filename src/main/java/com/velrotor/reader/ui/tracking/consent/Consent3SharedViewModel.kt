/*
 * A ViewModel that only holds the AppResources passed to its constructor.
 */
package com.velrotor.reader.ui.tracking.consent

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.AppResources

class Consent3SharedViewModel(val appResources: AppResources) : ViewModel()
