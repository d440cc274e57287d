// Stand-in for React Native's OpenSourceMergedSoMapping: the map of merged native libraries (none here).
package com.facebook.react.soloader

import com.facebook.soloader.ExternalSoMapping

object OpenSourceMergedSoMapping : ExternalSoMapping
