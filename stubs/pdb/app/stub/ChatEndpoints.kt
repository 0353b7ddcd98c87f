/*
 * Stands in for the chat part of the app's server (IMAPI, GroupApi, CoinApi, InstantChatApi), in
 * the server stand-in (ServerStub). It seeds the chat stand-in (io.getstream...ChatService) from
 * ChatSeed.json beside this file, with the names of the server's users, and changes it where the
 * server is involved: accepting or rejecting requests, clearing a history, joining or quitting
 * groups and moderating their messages, members' cards and awards. Coins pay for replies when no
 * free reply is left. It finds or starts the one-to-one chat with a user or a service.
 */
package pdb.app.stub

import com.google.gson.JsonObject
import io.getstream.chat.android.client.ChatService
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import java.io.File
import java.util.Date

class ChatEndpoints(private val server: ServerStub) : ServerStub.Endpoints {
    private class SeedUser(val id: String, val image: String, val extraData: Map<String, Any>?)
    private class SeedMessage(val id: String, val user: String, val text: String, val minutesAgo: Long)
    private class SeedChannel(
        val cid: String, val createdBy: String, val members: Map<String, String>,
        val extraData: Map<String, Any>, val messages: List<SeedMessage>,
    )
    class Group(val id: String, val name: String, val cid: String)
    private class Seed(
        val users: List<SeedUser>, val coins: Map<String, Int>, val freeReplies: Map<String, Int>, val price: Int,
        val channels: List<SeedChannel>, val groups: List<Group>, val instantChats: Map<String, String>, val prompts: List<String>,
        val services: Map<String, String>, val freeRequests: Int,
    )

    private val seed = server.gson.fromJson(File(SEED).readText(), Seed::class.java)

    /** Coins and free replies by user id. */
    val coins = seed.coins.toMutableMap()
    val freeReplies = seed.freeReplies.toMutableMap()
    private val blocked = mutableSetOf<Pair<String, String>>()
    private val instantChats = seed.instantChats.toMutableMap()
    val reports = mutableListOf<String>()
    /** Awards given to group members, by "groupId/userId", then by giver. */
    private val userAwards = mutableMapOf<String, MutableMap<String, Int>>()
    val reads = mutableListOf<String>()

    init {
        ChatService.reset()
        seed.users.forEach { ChatService.putUser(User(it.id, server.user(it.id)!!.name, it.image, extraData = it.extraData.orEmpty())) }
        val now = System.currentTimeMillis()
        seed.channels.forEach { c ->
            ChatService.createChannel(c.cid, c.createdBy, c.members.keys.toList())
            ChatService.update(c.cid) {
                memberRoles.putAll(c.members)
                extraData.putAll(c.extraData)
                c.messages.forEach { m ->
                    val at = Date(now - m.minutesAgo * 60_000)
                    messages += Message(id = m.id, cid = c.cid, text = m.text, user = ChatService.user(m.user),
                        createdAt = at, createdLocallyAt = at, syncStatus = SyncStatus.COMPLETED)
                }
            }
        }
    }

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (path.size < 2 || path[0] != "v1" || path[1] !in setOf("im", "groups", "coins", "instant-chats")) return null
        val me = server.signedIn(token).id
        val json = if (body.isBlank()) JsonObject() else server.gson.fromJson(body, JsonObject::class.java)
        val route = path.drop(1).joinToString("/")
        return when {
            method == "POST" && route == "im/requests/accept" -> requestOf(me, json["uid"].asString).let { cid ->
                ChatService.update(cid) { extraData["pending"] = false }
                Unit
            }
            method == "POST" && route == "im/requests/reject" -> requestOf(me, json["uid"].asString).let { cid ->
                ChatService.update(cid) { extraData["rejected"] = true; hiddenFor += me }
                Unit
            }
            method == "POST" && route == "im/block" -> blocked.add(me to json["uid"].asString).let { Unit }
            method == "GET" && path.size == 4 && path[2] == "relation" ->
                mapOf("blocked" to ((me to path[3]) in blocked), "followed" to false)
            method == "GET" && path.size == 4 && path[2] == "users" -> ChatService.user(path[3]).let {
                mapOf("id" to it.id, "name" to it.name, "avatar" to it.image, "badges" to listOfNotNull(it.extraData["mbti"]), "joinTime" to null)
            }
            method == "GET" && route == "im/prompts/latest" -> mapOf("result" to seed.prompts)
            method == "POST" && route == "im/chats/clear" -> memberOf(me, json["cid"].asString).let { cid ->
                ChatService.update(cid) { clearedAt[me] = Date() }
                Unit
            }
            method == "POST" && route == "im/reads" -> reads.add(json["messageId"].asString).let { Unit }
            method == "POST" && route == "im/chats/info" -> chatInfo(server.signedIn(token), json, token)
            path[1] == "groups" -> groups(method, path.drop(2), json, me)
            method == "POST" && route == "coins/consume-reply" -> consumeReply(me)
            method == "GET" && route == "coins/free-quota" -> mapOf("quota" to (freeReplies[me] ?: 0))
            method == "POST" && route == "coins/unlock-chat" -> unlock(me, memberOf(me, json["cid"].asString), json["allowConsumeCoin"].asBoolean)
            method == "GET" && route == "instant-chats/current" -> mapOf("active" to (me in instantChats))
            method == "POST" && path.size == 4 && path[3] in setOf("leave", "force-leave") -> {
                if (instantChats[me] != path[2]) throw ServerStub.Failure("E40401", "Not in this instant chat")
                instantChats.remove(me)
                Unit
            }
            else -> null
        }
    }

    private fun groups(method: String, path: List<String>, json: JsonObject, me: String): Any? {
        val group = seed.groups.firstOrNull { it.id == path.firstOrNull() } ?: throw ServerStub.Failure("E40401", "No such group")
        val channel = ChatService.channel(group.cid)!!
        val role = synchronized(ChatService) { channel.memberRoles[me] }
        fun member() = role ?: throw ServerStub.Failure("E40302", "Not a member of the group")
        return when {
            method == "GET" && path.size == 1 -> mapOf(
                "groupChat" to mapOf("id" to group.id, "name" to group.name, "cid" to group.cid),
                "needWatch" to (role == null),
                "members" to synchronized(ChatService) { channel.memberRoles.map { (id, r) -> mapOf("userId" to id, "role" to r) } },
            )
            method == "POST" && path.getOrNull(1) == "join" -> {
                if (role == null) ChatService.update(group.cid) { memberRoles[me] = "member" }
                ChatService.addMessage(group.cid, me, Message(id = "join-$me-${System.nanoTime()}", type = "system",
                    text = "${ChatService.user(me).name} joined", extraData = mutableMapOf("customMessageType" to "joinGroup", "joinedUserId" to me)))
                val content = json["content"]?.asString.orEmpty()
                if (content.isNotBlank()) ChatService.addMessage(group.cid, me, Message(id = "m-${System.nanoTime()}", text = content))
                Unit
            }
            method == "POST" && path.getOrNull(1) == "quit" -> {
                member()
                ChatService.update(group.cid) { memberRoles.remove(me) }
                Unit
            }
            method == "POST" && path.getOrNull(1) == "report" -> reports.add("group:${group.id}").let { Unit }
            path.size == 4 && path[1] == "users" && path[3] == "awards" -> {
                val uid = path[2]
                if (synchronized(ChatService) { uid !in channel.memberRoles }) throw ServerStub.Failure("E40401", "Not a member of the group")
                val awards = userAwards.getOrPut("${group.id}/$uid") { mutableMapOf() }
                if (method == "POST") {
                    val giver = server.user(me)!!
                    if (giver.giftTokens <= 0) throw ServerStub.Failure("E40201", "No gift tokens left")
                    giver.giftTokens--
                    awards[me] = (awards[me] ?: 0) + 1
                }
                val awardsJson = mapOf("count" to awards.values.sum(), "awarded" to (me in awards), "supporters" to awards.size)
                if (method == "POST") awardsJson else mapOf("awards" to awardsJson, "user" to cardUser(uid, me), "jump" to "pdb:///user/$uid?tab=awards")
            }
            method == "POST" && path.size == 4 && path[1] == "messages" -> {
                val myRole = member()
                val messageId = path[2]
                val author = synchronized(ChatService) { channel.messages.firstOrNull { it.id == messageId } }?.user?.id
                    ?: throw ServerStub.Failure("E40401", "No such message")
                when (path[3]) {
                    "report" -> reports.add("message:$messageId")
                    "hide", "delete" -> {
                        // admins moderate every message, moderators those of members
                        val authorRole = synchronized(ChatService) { channel.memberRoles[author] }
                        val allowed = myRole == "admin" || (myRole == "mod" && authorRole != "admin" && authorRole != "mod")
                        if (!allowed) throw ServerStub.Failure("E40301", "Only admins and moderators may do this")
                        ChatService.update(group.cid) {
                            val i = messages.indexOfFirst { it.id == messageId }
                            messages[i] = if (path[3] == "hide") messages[i].copy(shadowed = true)
                            else messages[i].copy(deletedAt = Date(), text = "", attachments = mutableListOf())
                        }
                    }
                    else -> return null
                }
                Unit
            }
            else -> null
        }
    }

    /**
     * The one-to-one chat with the user (or the service's user), a friend's chat before a request.
     * A new one is a request from the user, which takes a confirmed birth date and, beyond the free
     * requests still unanswered, premium.
     */
    private fun chatInfo(me: ServerStub.User, json: JsonObject, token: String?): Any {
        fun field(name: String) = json[name]?.takeUnless { it.isJsonNull }?.asString
        val target = field("targetUID") ?: field("serviceID")?.let { seed.services[it] }
        if (target == null || seed.users.none { it.id == target } || target == me.id) throw ServerStub.Failure("E40401", "No such user")
        val cid = synchronized(ChatService) {
            ChatService.cids().map { ChatService.channel(it)!! }
                .filter { it.memberRoles.keys == setOf(me.id, target) && "groupId" !in it.extraData && it.extraData["rejected"] != true }
                .minByOrNull { if (it.extraData["pending"] == true) 1 else 0 }?.cid
        } ?: run {
            if (json["createIfNotExist"]?.asBoolean != true) throw ServerStub.Failure("E40401", "No chat with this user")
            if (me.birthday == null) throw ServerStub.Failure("E403114", "Confirm your birth date to start chats")
            val open = synchronized(ChatService) {
                ChatService.cids().count { ChatService.channel(it)!!.let { c -> c.createdBy == me.id && c.extraData["pending"] == true } }
            }
            if (me.premiumUntil <= System.currentTimeMillis() / 1000 && open >= seed.freeRequests) {
                throw ServerStub.Failure("E403113", "Your free chat requests are used up")
            }
            "messaging:${me.id}-$target".also { cid ->
                ChatService.createChannel(cid, me.id, listOf(target))
                ChatService.update(cid) { extraData["pending"] = true }
            }
        }
        val user = ChatService.user(target)
        val pending = synchronized(ChatService) { ChatService.channel(cid)!!.extraData["pending"] == true }
        return mapOf(
            "targetUser" to mapOf("id" to user.id, "username" to user.name, "avatar" to user.image.ifEmpty { null }),
            "chatChannelInfo" to mapOf("type" to if (pending) "REQUEST" else "FRIEND", "channelID" to cid),
            "token" to token,
        )
    }

    /** A member as the card shows them: the chat profile, the server's bio and the follow state toward them. */
    private fun cardUser(uid: String, me: String): Map<String, Any?> {
        val user = ChatService.user(uid)
        val follow = server.posts.followState(me, uid)
        return mapOf(
            "id" to uid, "username" to user.name, "avatar" to user.image.ifEmpty { null }, "bio" to server.user(uid)?.bio,
            "name" to user.name, "region" to user.extraData["region"], "genderStatus" to user.extraData["gender"],
            "mbti" to user.extraData["mbti"], "followed" to (follow == "following" || follow == "mutual"),
            "badges" to null, "joinTime" to null, "personalities" to null,
        )
    }

    /** A free reply when one is left, else the price in coins. */
    private fun consumeReply(me: String): Map<String, Int> {
        val free = freeReplies[me] ?: 0
        if (free > 0) {
            freeReplies[me] = free - 1
            return mapOf("coins" to 0, "remain" to (coins[me] ?: 0))
        }
        return mapOf("coins" to pay(me), "remain" to (coins[me] ?: 0))
    }

    private fun pay(me: String): Int {
        val balance = coins[me] ?: 0
        if (balance < seed.price) throw ServerStub.Failure("E40646", "Not enough coins")
        coins[me] = balance - seed.price
        return seed.price
    }

    private fun unlock(me: String, cid: String, allowConsumeCoin: Boolean): Any {
        if (ChatService.channel(cid)!!.extraData["expired"] != true) return Unit
        if (!allowConsumeCoin) throw ServerStub.Failure("E40646", "Unlocking takes coins")
        pay(me)
        ChatService.update(cid) { extraData["expired"] = false }
        return Unit
    }

    /** The pending one-to-one chat that that requester started with the user. */
    private fun requestOf(me: String, uid: String): String = synchronized(ChatService) {
        ChatService.cids().firstOrNull { cid ->
            val c = ChatService.channel(cid)!!
            c.createdBy == uid && c.memberRoles.keys == setOf(me, uid) && c.extraData["pending"] == true
        }
    } ?: throw ServerStub.Failure("E40401", "No request from $uid")

    private fun memberOf(me: String, cid: String): String {
        val c = ChatService.channel(cid) ?: throw ServerStub.Failure("E40401", "No such chat")
        if (synchronized(ChatService) { me !in c.memberRoles }) throw ServerStub.Failure("E40302", "Not a member")
        return cid
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/ChatSeed.json"
    }
}
