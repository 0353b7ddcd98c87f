package pdb.app.network.bean

import pdb.app.network.ApiError

/** The server's answer to a call that returns no data. */
class NoDataResult(val error: ApiError)
