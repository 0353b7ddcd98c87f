/*
 * Each subclass fixes the id that picks the paywall page; the same ids name PremiumViewModel's
 * feature pages.
 */
package pdb.app.billing

/** The ways into the paywall: [id] picks the feature page it opens on (Router.toPremium). */
open class PremiumEntry(val id: String)

/** The paywall from its start. */
class ByPremiumID : PremiumEntry("0")

class PremiumNoAD : PremiumEntry("no_ad")

class PremiumVisitor : PremiumEntry("visitor")

class PremiumPowerPDBServer : PremiumEntry("power_search")

class PremiumHideOnline : PremiumEntry("incognito")
