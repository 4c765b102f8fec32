package com.ixtafen.color.crystal.tinting.utils.time

/**
 * The app's timer types are the library's: PolyRotaActivity imports them from this package.
 */
typealias TimeDowner = com.zaldelia.utils.time.TimeDowner
typealias TimeListener = com.zaldelia.utils.time.TimeListener
