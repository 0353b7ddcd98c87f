package pdb.app.repo.irl

import pdb.app.repo.deezer.IMusic

/** "Title - Artist", or the title alone. */
fun IMusic.formatTitle(): String = if (artistName.isNullOrEmpty()) musicName else "$musicName - $artistName"
