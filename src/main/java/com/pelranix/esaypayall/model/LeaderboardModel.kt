/*
 * Leaderboard entry where only rank is mutable, so it can be reassigned later.
 */
package com.pelranix.esaypayall.model

class LeaderboardModel (val apiclid: String, var rank: String, val cus_name: String, val amt: String){
}
