// Stand-in for the protobuf stream token: opaque, nothing is called on it.
package com.google.protobuf;

public final class m_2 {
}
