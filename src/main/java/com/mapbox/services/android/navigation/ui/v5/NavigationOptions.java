package com.mapbox.services.android.navigation.ui.v5;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;

/**
 * Options describing the route to navigate and how navigation is presented.
 */
public abstract class NavigationOptions {

  /**
   * A {@link Point} that defines where the user will travel from.
   *
   * @return the specified starting point
   */
  public abstract Point origin();

  /**
   * A {@link Point} that defines where the user will travel to.
   *
   * @return the specified final destination
   */
  public abstract Point destination();

  /**
   * A {@link DirectionsRoute} to navigate.
   *
   * @return the specified mock or fetched directions route
   */
  public abstract DirectionsRoute directionsRoute();

  /**
   * The Cognito pool ID string of an Amazon Web Services account.
   *
   * @return the cognito pool ID string to authenticate the request
   */
  public abstract String awsPoolId();

  /**
   * The directions profile to use.
   *
   * @return the directions profile string to use
   */
  public abstract String directionsProfile();

  /**
   * Whether a location moving along the {@link DirectionsRoute} should be simulated.
   *
   * @return boolean set to true if you want to simulate
   */
  public abstract boolean shouldSimulateRoute();

  /**
   * A custom theme resource ID used for the app theme in light mode.
   *
   * @return custom theme resource ID
   */
  public abstract Integer lightThemeResId();

  /**
   * A custom theme resource ID used for the app theme in dark mode.
   *
   * @return custom theme resource ID
   */
  public abstract Integer darkThemeResId();
}
