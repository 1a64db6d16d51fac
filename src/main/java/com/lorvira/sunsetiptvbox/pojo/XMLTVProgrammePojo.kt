package com.lorvira.sunsetiptvbox.pojo

/**
 * One XMLTV programme. channel is the epg channel id; start and stop are the XMLTV attribute
 * texts ("yyyyMMddHHmmss +0000"). The live* members name the channel it belongs to.
 */
class XMLTVProgrammePojo {
    var channel: String? = null
    var start: String? = null
    var stop: String? = null
    var title: String? = null
    var desc: String? = null
    var liveStreamID: String? = null
    var liveCategoryId: String? = null
    var liveLogo: String? = null

    /** The channel's name (the programme search's channel list, LeftSideChannelsSearch). */
    var liveName: String? = null
}
