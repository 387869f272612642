package com.valberex.architecture.view.tripdetail;

/**
 * One metric row of the trip detail: its icon, its title and the printed value.
 */
class TripDetailParams {
    final int rIcon;
    final int rText;
    final String value;

    TripDetailParams(int rIcon, int rText, String value) {
        this.rIcon = rIcon;
        this.rText = rText;
        this.value = value;
    }
}
