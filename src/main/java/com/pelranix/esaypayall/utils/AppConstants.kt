/*
 * Empty marker interface that declares no constants or members.
 */
package com.pelranix.esaypayall.utils

interface AppConstants
