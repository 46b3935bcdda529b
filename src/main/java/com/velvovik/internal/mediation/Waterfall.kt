/*
 * Walks an ordered array of mediation units for one ad type, turning each unit with status 1 into
 * a network agent through its adapter and requesting ads one at a time. start() either resets the
 * cursor unitIndex or resumes it, and posts run() on the worker thread. run() advances the cursor
 * and stops while an adapter initializes, an agent is loading or a request is in flight through
 * requestTimer. Load and failure callbacks send control back into the walk. When the cursor passes
 * the end, logAndContinue either begins a new pass at lower priority or reports failure.
 */
package com.velvovik.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import ads.bridge.AdType
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationUnit
import com.velvovik.mediation.MediationInitListener
import com.velvovik.sdk.base.ThreadDispatcher

internal class Waterfall(
    override val adType: AdType,
    val units: Array<MediationUnit>,
    private var priority: Int,
    private val controller: MediationController
) : Runnable, MediationInitListener, AgentsManager, AgentLoadListener {

    /**
     * The walk cursor starts at units.size, so the waterfall counts as completed until start()
     * resets it to 0.
     */
    private var unitIndex = units.size
    /**
     * requestAgent loads through this timer, and the load callbacks check isPending and cancel it
     * so that only the awaited agent resumes the walk.
     */
    private val requestTimer = ContentLoader()
    /**
     * Keyed by network display name; holds the agent requested for that network so requestAgent
     * can refuse a second agent of the same network.
     */
    private val agents = HashMap<String, MediationAgent>()

    fun onAgentDetached(agent: MediationAgent) {
        // Looks up by equality in the array; on success initUnit reads the detached agent's
        // networkInfo and cpm and can store a new agent in the same slot.
        val index = units.indexOf(agent)
        if (index < 0) {
            warning("Try Free detached agent from waterfall", agent)
            return
        }
        initUnit(index)
    }

    fun release() {
        requestTimer.cancel()
        // At this point manage only MediationAgent
        for (agent in units) {
            if (agent !is MediationAgent) continue
            agent.manager = null
            agent.loadListener = null
            agent.safeDisposeAd()
        }
        // With the cursor at the end, isCompleted is true and the next start() begins again from
        // index 0.
        unitIndex = units.size
    }

    private fun logAndContinue(controller: MediationController) {
        val enabledLog = CoreServices.isLogEnabled()
        if (enabledLog && units.isNotEmpty()) {
            val logBuilder = StringBuilder()
            logBuilder.append("${this.controller.logTag} Waterfall:")
            // One character per unit describing its status
            for (agent in units) {
                logBuilder.append(
                    when (agent.statusCode) {
                        0 -> {
                            if (agent.isAdCached()) '+' else '*'
                        }
                        1, 6 -> '_'
                        2 -> '~'
                        3 -> '-'
                        4 -> 'T'
                        7, 8 -> '>'
                        else -> '?'
                    }
                )
            }
            Log.v("CAS.AI", logBuilder.toString())
        }

        // Another pass follows with a lower priority, and since the cursor is at the end, start()
        // resets it to 0; e.g. going from 2 to 1 makes run also visit units whose
        // networkInfo.priority is 1, which were skipped before.
        if (priority > 0) {
            priority--

            if (findCachedAgent() != null) {
                controller.notifyReady()
            }
            start(controller)
        } else {
            // Priority 0 ends the waterfall with a failure notice instead of another pass.
            controller.notifyFailed()
        }
    }

    /**
     * Returns false only when createAgent does, that is while the adapter initializes; every
     * caught exception returns true, with status 6, or 1 for ActivityNotFoundException, so a later
     * pass retries the create.
     */
    private fun initUnit(index: Int): Boolean {
        val targetAgent = units[index]
        try {
            return createAgent(index, targetAgent)
        } catch (e: NotImplementedError) {
            log("Create for not supported format", targetAgent, false)
            targetAgent.error = "Format not supported"
            targetAgent.statusCode = 6
        } catch (e: ActivityNotFoundException) {
            log("Init Agent delayed: $e", targetAgent, false)
            targetAgent.error = "Wait of Activity"
            targetAgent.statusCode = 1
        } catch (e: Throwable) {
            targetAgent.error = e.localizedMessage ?: ""
            warning("Create failed: ${targetAgent.error}", targetAgent)
            targetAgent.statusCode = 6
        } finally {
            // Runs on every path, including a successful create, so the controller always gets
            // the unit's status.
            targetAgent.networkInfo.reset()
            // After a completed unit we need to notify the controller to update the status
            onAgentStateChanged(targetAgent)
        }
        return true
    }

    @Suppress("DEPRECATION")
    private fun createAgent(index: Int, targetAgent: MediationUnit): Boolean {
        // The adapter is found by the unit's network display name; a missing adapter sets status 5
        // and returns true so the walk moves on.
        val adapter = CoreServices.getMediation()
            .findAdapter(targetAgent.networkInfo.displayName)

        if (adapter == null) {
            targetAgent.error = "Adapter not found"
            targetAgent.statusCode = 5
            return true
        }
        if (adapter.isInitialized().not()) {
            // States 1 and 2 still wait for initialization: the walk stops here and
            // onMediationInitialized calls run() again for this unit.
            if (adapter.state == 2 || adapter.state == 1) {
                targetAgent.error = "Initializing"
                adapter.initialize(this)
                return false
            } else {
                // The adapter's own errorMessage takes precedence over the text derived from its
                // state.
                targetAgent.error = adapter.errorMessage ?: when (adapter.state) {
                    1 -> "Pending"
                    2 -> "Loading"
                    3 -> "Error"
                    4 -> "Timeout"
                    5 -> "Init failed"
                    6 -> "Not supported"
                    7 -> "Ignored"
                    8 -> "Skipped"
                    else -> ""
                }
                // Any other state is terminal: the unit is marked init failed, with its error
                // message, and the walk moves on to the next unit.
                targetAgent.statusCode = 5
                return true
            }
        }

        // The ad type bitmask chooses the adapter method: 1 banner, 2 interstitial, 4 rewarded and
        // 8 native; any other value throws NotImplementedError, which initUnit turns into status
        // 6.
        val agent = when (adType.toBitmask()) {
            // Banner creation needs a banner size and fails with an exception if the controller
            // returns null.
            1 -> adapter.initBanner(targetAgent.networkInfo, controller.bannerSize!!)
            2 -> adapter.initInterstitial(targetAgent.networkInfo)
            4 -> adapter.initRewarded(targetAgent.networkInfo)
            8 -> adapter.initNative(targetAgent.networkInfo)
            else -> throw NotImplementedError()
        }

        // The new agent reports back to this waterfall, takes it as manager with the unit's cpm,
        // and replaces the unit in the array so later passes see a MediationAgent.
        agent.loadListener = this
        agent.log("Agent created", true)
        agent.initManager(this, targetAgent.cpm, targetAgent.networkInfo)
        units[index] = agent
        return true
    }

    /**
     * Every status change reaches the controller with the constant 2; status 8 also calls
     * onSkipped.
     */
    override fun onAgentStateChanged(unit: MediationUnit) {
        controller.notifyUnitStatus(unit, 2)
        if (unit.statusCode == 8) {
            controller.onSkipped()
        }
    }

    override val bannerSize get() = controller.bannerSize

    override val context: Context? get() = controller.context

    override fun warning(message: String, unit: MediationUnit) {
        val tag = "${controller.logTag} Waterfall"
        Log.println(Log.WARN, "CAS.AI", "$tag [${unit.networkInfo.identifier}] $message")
    }

    /**
     * Written only while logging is enabled, at VERBOSE for important messages and DEBUG
     * otherwise, whereas warning() always writes.
     */
    override fun log(message: String, unit: MediationUnit, important: Boolean) {
        if (CoreServices.isLogEnabled()) {
            val priority = if (important) Log.VERBOSE else Log.DEBUG
            val tag = "${controller.logTag} Waterfall"
            Log.println(priority, "CAS.AI", "$tag [${unit.networkInfo.identifier}] $message")
        }
    }

    override fun onAgentLoaded(agent: MediationAgent) {
        // The entry is removed only if the map holds this same agent, so another agent of the same
        // network keeps its slot.
        if (agents.isNotEmpty()) {
            val networkName = agent.networkInfo.displayName
            if (agents[networkName] == agent)
                agents.remove(networkName)
        }

        val pending = requestTimer.isPending(agent)
        // Only the agent the timer waits on resumes the walk, directly on the calling thread at
        // the current cursor.
        if (pending) {
            requestTimer.cancel()
            run()
        }
    }

    override fun onAgentFailed(agent: MediationAgent) {
        if (agents.isNotEmpty()) {
            val networkName = agent.networkInfo.displayName
            if (agents[networkName] == agent)
                agents.remove(networkName)
        }

        val pending = requestTimer.isPending(agent)
        if (pending)
            requestTimer.cancel()

        // The agent's cpm reaches the controller on every failure, whether or not a pass is
        // running.
        controller.onCpmUpdated(agent.cpm)

        // A failure during an active pass moves the walk past the unit it waits on and on to the
        // next units; after the pass, readiness is reported only while an ad is cached.
        if (unitIndex < units.size) {
            // The identity check makes only the awaited agent advance the cursor, e.g. when
            // unitIndex is 3 and units[3] fails the walk resumes at 4; a failure from another unit
            // just posts run again at the same index.
            if (units[unitIndex] === agent) unitIndex++
            ThreadDispatcher.postOnWorker(this)
        } else if (findCachedAgent() != null)
            controller.notifyReady()
    }

    /**
     * The parameter is used only for onCpmUpdated, while logging uses the field's logTag; when a
     * pass is still running, the cached agent's cpm is reported and run is posted again without
     * moving the cursor.
     */
    fun start(controller: MediationController) {
        if (isCompleted()) {
            unitIndex = 0
            val tag = "${this.controller.logTag} Waterfall"
            if (CoreServices.isLogEnabled()) {
                val message = "Begin request with priority $priority"
                Log.println(Log.VERBOSE, "CAS.AI", "$tag $message")
            }
        } else {
            findCachedAgent()?.also {
                controller.onCpmUpdated(it.cpm)
            }
        }
        ThreadDispatcher.postOnWorker(this)
    }

    /**
     * Returns the first cached agent in array order; while offline, cached agents that cannot show
     * without a network are logged and passed over.
     */
    fun findCachedAgent(): MediationAgent? {
        val isConnected = CoreServices.networkState.isNetworkAvailable()
        for (agent in units) {
            if (agent is MediationAgent && agent.isAdCached()) {
                if (isConnected || agent.isShowWithoutNetwork()) {
                    return agent
                }
                agent.log("Ready but show are not allowed without network connection")
            }
        }
        return null
    }

    fun isCompleted() = unitIndex >= units.size

    override fun run() {
        // A postponed run returns without moving the cursor, so a later run continues at the same
        // unit.
        if (CoreServices.shouldPostpone(this)) {
            val tag = "${controller.logTag} Waterfall"
            if (CoreServices.isLogEnabled()) {
                Log.println(Log.VERBOSE, "CAS.AI", "$tag Request was postponed")
            }
            return
        }

        while (unitIndex < units.size) {
            val agent = units[unitIndex]
            // Units below the current priority are skipped for this pass only.
            if (agent.networkInfo.priority < priority) {
                unitIndex++
                continue
            }

            val floorECPM = controller.getBidPrice()
            // The first unit under a positive floor ends the whole pass, e.g. with a floor of 2.5
            // a unit at cpm 1.0 moves the cursor to the end and logAndContinue runs.
            if (floorECPM > 0.0 && agent.cpm < floorECPM) {
                log("Skipped with floor $floorECPM", agent, false)
                unitIndex = units.size
                break
            }

            if (agent.statusCode == 1) {
                // False means the adapter is still initializing, so the pass waits here for
                // onMediationInitialized.
                if (!initUnit(unitIndex)) return
            }

            // This is read again because initUnit may have replaced the unit with an agent.
            val castedAgent = units[unitIndex] as? MediationAgent
            if (castedAgent != null) {
                if (castedAgent.statusCode == 2) {
                    return // Agent is still loading
                }
                // True means a cached ad was reported or a load began, so the pass waits for the
                // callbacks.
                if (castedAgent.isRequestAllowed && requestAgent(castedAgent)) {
                    return
                }
            }
            unitIndex++
        }

        logAndContinue(controller)
    }

    override fun onMediationInitialized(adapter: MediationNetworkAdapter) {
        run()
    }

    /**
     * Returns false, with an error text, for an agent whose contentListener is set or whose
     * network already has another agent in flight, so run moves past it.
     */
    private fun requestAgent(agent: MediationAgent): Boolean {
        try {
            if (agent.contentListener != null) {
                agent.error = "Agent still visible"
                return false
            }
            if (agent.isAdCached()) {
                agent.onRequestSuccess()
                return true
            }

            val networkName = agent.networkInfo.displayName
            val otherAgent = agents[networkName]
            if (otherAgent != null && otherAgent != agent) {
                agent.error = "Another is already processed"
                return false
            }
            agent.log("Begin request", true)
            // The agent is registered under its network before loading; the load and failure
            // callbacks remove the entry.
            agents[networkName] = agent
            requestTimer.load(agent)
            return true
        } catch (ex: Throwable) {
            // Any exception becomes a request failure; onAgentStateChanged still runs through the finally
            // block.
            agent.onRequestFailed(ex.toString(), 0, 360000)
        } finally {
            onAgentStateChanged(agent)
        }
        // Reached only through the catch block, after onRequestFailed, so the walk moves past this
        // agent.
        return false
    }
}
