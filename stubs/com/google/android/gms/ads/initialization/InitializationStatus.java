// Stand-in for Google's mobile ads SDK, which no registry here serves: no ad is ever served.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
