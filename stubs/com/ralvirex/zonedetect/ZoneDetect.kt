// Stand-in for the ZoneDetect time-zone library, which no registry serves: it reads a plain-text
// database of bounding boxes ("minLat minLon maxLat maxLon Zone/Id" per line, '#' comments) and
// returns the zone of the smallest box containing a point.
package com.ralvirex.zonedetect

import java.io.File

class ZoneDetect(path: String) {

    private class Box(val minLat: Double, val minLon: Double, val maxLat: Double, val maxLon: Double, val zone: String) {
        val area = (maxLat - minLat) * (maxLon - minLon)
        fun contains(lat: Double, lon: Double) = lat in minLat..maxLat && lon in minLon..maxLon
    }

    private val boxes: List<Box> = File(path).readLines().mapNotNull { line ->
        val fields = line.trim().split(Regex("\\s+"))
        if (line.isBlank() || line.trimStart().startsWith("#") || fields.size != 5) return@mapNotNull null
        val numbers = fields.take(4).map { it.toDoubleOrNull() ?: return@mapNotNull null }
        Box(numbers[0], numbers[1], numbers[2], numbers[3], fields[4])
    }

    /** The zone id (e.g. "Europe/London") of the smallest box containing the point, or null. */
    fun timeZoneLookup(lat: Double, lon: Double): String? =
        boxes.filter { it.contains(lat, lon) }.minByOrNull { it.area }?.zone
}
