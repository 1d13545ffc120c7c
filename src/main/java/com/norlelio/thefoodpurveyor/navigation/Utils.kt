/*
 * Converts navigation argument objects to and from JSON with Moshi and works out which top-level
 * tab the current destination belongs to. It also turns deep-link URIs into route strings and
 * rebuilds parameterised routes for returning to a screen after login. Deep-link routes follow the
 * pattern "<tab route>/<screen route>/<URI-encoded JSON args>". The arguments are produced by
 * stringifyArgs and read back with parseArgs. getRouteWithParams fills route placeholders from a
 * back stack entry, and navigateUpWithParams navigates to the route it returns.
 */
package com.norlelio.thefoodpurveyor.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.norlelio.thefoodpurveyor.navigation.account.MyProfile
import com.norlelio.thefoodpurveyor.navigation.account.NotificationSettings
import com.norlelio.thefoodpurveyor.navigation.account.Terms
import com.norlelio.thefoodpurveyor.navigation.home.EventDetails
import com.norlelio.thefoodpurveyor.navigation.reward.RewardDetails
import com.norlelio.thefoodpurveyor.navigation.reward.RewardList
import com.norlelio.thefoodpurveyor.navigation.reward.RewardsTab
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherList
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties

/**
 * Shared instance used by parseArgs; KotlinJsonAdapterFactory is added last, so Moshi's built-in
 * adapters take priority and Kotlin classes fall back to reflection.
 */
val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

fun <T : Any> stringifyArgs(dataClass: KClass<T>, args: T): String {
    return Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
        .adapter(dataClass.java).toJson(args).toString()
}

/**
 * Returns null without parsing when navArgString is null; Moshi's fromJson throws on malformed
 * JSON rather than returning null.
 */
fun <T : Any> parseArgs(dataClass: KClass<T>, navArgString: String?): T? {
    val adapter = moshi.adapter(dataClass.java)
    return navArgString?.let {
        adapter.fromJson(it)
    }
}

/**
 * The reified overloads supply T::class, so callers can write parseArgs<SomeArgs>(value) without
 * passing the class.
 */
inline fun <reified T : Any> stringifyArgs(args: T): String = stringifyArgs(T::class, args)

inline fun <reified T : Any> parseArgs(args: String?): T? = parseArgs(T::class, args)

@Composable
fun currentScreenAsState(
    controller: NavController
): State<Destination> {

    // Starts at Home until the listener reports a destination; remember keeps the same State
    // object across recompositions.
    val selectedItem = remember { mutableStateOf<Destination>(Home) }
    DisposableEffect(controller) {
        // hierarchy walks from the destination up through its parent graphs, so a nested screen
        // still maps to its tab; checks run in order and the first match wins, and a destination
        // matching none leaves the value unchanged.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            when {
                destination.hierarchy.any { it.route == Home.route } -> {
                    selectedItem.value = Home
                }
                destination.hierarchy.any { it.route == Rewards.route } -> {
                    selectedItem.value = Rewards
                }
                destination.hierarchy.any { it.route == Account.route } -> {
                    selectedItem.value = Account
                }

                destination.hierarchy.any { it.route == Shop.route } -> {
                    selectedItem.value = Shop
                }
            }
        }
        // NavController calls a newly added listener at once with the current destination, if one
        // exists, so the state syncs immediately; keying the effect on controller swaps the
        // listener when the controller changes.
        controller.addOnDestinationChangedListener(listener)
        onDispose {
            controller.removeOnDestinationChangedListener(listener)
        }
    }
    return selectedItem
}

/**
 * Routing is chosen by the URI host only; a null URI, a missing host, an unknown host or a missing
 * last path segment all leave navigation untouched.
 */
fun processScheme(uri: Uri?, destination: Destination, navController: NavController) {
    val host = uri?.host ?: return
    when (host) {
        "profile" -> {
            navController.navigate("${Account.route}/${MyProfile.route}")
        }
        "notification-settings" -> {
            navController.navigate("${Account.route}/${NotificationSettings.route}")
        }
        "voucher-listing" -> {
            uri.lastPathSegment?.let { outletName ->
                val args = RewardList.RewardListArgs(rewardContentTypeId = outletName)
                navController.navigate(
                    "${destination.route}/${RewardList.route}/${
                        Uri.encode(stringifyArgs(
                            RewardList.RewardListArgs::class,
                            args
                        ))
                    }"
                )
            }

        }
        "reward-tab" -> {
            // For a "reward-tab" link, this clears back to the graph's start destination and opens
            // Rewards fresh because restoreState is false; launchSingleTop avoids stacking a
            // duplicate.
            navController.navigate(Rewards.route) {
                // Uses the first route segment, so "home/eventdetails/x" yields "home"; it is read
                // inside the builder, before the navigation takes effect.
                val currentDestination = navController.currentDestination?.route?.split("/")?.get(0)
                launchSingleTop = true
                restoreState = false
                popUpTo(navController.graph.findStartDestination().id) {
                    // The popped stack's state is saved unless the user was already on the rewards
                    // tab.
                    saveState = currentDestination != RewardsTab.route
                }
            }
        }
        "voucher" -> {
            uri.lastPathSegment?.let { uniqueCode ->
                val args = RewardDetails.RewardDetailsArgs(rewardId = uniqueCode)
                // For example, the URI path ".../ABC" gives a RewardDetailsArgs with rewardId
                // "ABC", serialised to JSON and URI-encoded as the final route segment.
                navController.navigate(
                    "${destination.route}/${RewardDetails.route}/${
                        Uri.encode(stringifyArgs(
                            RewardDetails.RewardDetailsArgs::class,
                            args = args
                        ))
                    }"
                )
            }
        }
        "event" -> {
            uri.lastPathSegment?.let { id ->
                val args = EventDetails.EventDetailsArgs(eventId = id)
                navController.navigate(
                    "${destination.route}/${EventDetails.route}/${
                        Uri.encode(stringifyArgs(
                            EventDetails.EventDetailsArgs::class,
                            args = args
                        ))
                    }"
                )
            }
        }
        "wallet-listing" -> {
            navController.navigate("${destination.route}/${VoucherList.route}")
        }
        "terms" -> {
            navController.navigate("${Account.route}/${Terms.route}")
        }
    }
}

/**
 * Appends "/{name}" for each declared property, so a class whose only property is eventId gives
 * "/{eventId}"; a class with no properties gives "".
 */
fun <T : Any> generateParams(dataClass: KClass<T>): String {
    val params = dataClass.declaredMemberProperties
    return params.fold("") { acc, property ->
        "$acc/{${property.name}}"
    }
}

fun <T : Any> KClass<T>.getNameLowerCase(): String {
    // simpleName is null for anonymous classes, which yields "".
    return this.simpleName?.lowercase() ?: ""
}

/*
* What's happening here is that this code attempts to construct a route with parameters
* from a given pre-login route and back queue.
* We map out the placeholders and replace them with the actual values from the arguments
* of the back stack entry at the given index
* */
fun getRouteWithParams(
    preLoginRoute: String?,
    preLoginRouteIndex: Int,
    backQueue: ArrayDeque<NavBackStackEntry>
): String? {
    // Matches a whole path segment wrapped in braces, such as "{eventId}".
    val regex = "\\{.*\\}".toRegex()
    val navArgs = preLoginRoute?.split("/")?.filter {
        it.matches(regex)
    }?.map { it.replace("{", "").replace("}", "") }

    // preLoginRouteIndex must be a valid index into backQueue, or this throws.
    val args = backQueue[preLoginRouteIndex].arguments
    // Keeps the text before the first brace, so "home/eventdetails/{eventId}" becomes
    // "home/eventdetails/", and the argument value is appended to give "home/eventdetails/42".
    var routeWithParams = preLoginRoute?.split("{")?.first()
    navArgs?.forEach {
        routeWithParams += args?.getString(it)
    }
    return routeWithParams
}

fun navigateUpWithParams(
    preLoginRoute: String?, routeWithParams: String?, navController: NavController
) {
    // Navigates only when both routes are non-empty and differ; otherwise it just goes up one
    // level.
    if (preLoginRoute.isNullOrEmpty().not() && routeWithParams.isNullOrEmpty()
            .not() && (preLoginRoute != routeWithParams)
    ) {
        navController.navigate(routeWithParams!!) {
            // Pops the placeholder-pattern entry itself (inclusive), so the concrete route
            // replaces it instead of stacking on top.
            popUpTo(preLoginRoute!!) {
                inclusive = true
            }
        }
    } else {
        navController.navigateUp()
    }
}
