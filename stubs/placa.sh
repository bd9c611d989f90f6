#!/usr/bin/env bash
# Starts the board's stand-in (stubs/Placa.java) in the network namespace "placa", made when
# missing and joined to this one by a veth pair (this side 10.254.4.2/24, the board 10.254.4.1/24):
# the app and the board both use UDP port 5554, so they can't share one network stack. Needs root.
# Arguments: the board's two level readings, dir esq (0 0 when none).
set -e
if ! ip netns list | grep -qw placa; then
    ip netns add placa
    ip link add placa0 type veth peer name placa1
    ip link set placa1 netns placa
    ip addr add 10.254.4.2/24 dev placa0
    ip link set placa0 up
    ip netns exec placa ip addr add 10.254.4.1/24 dev placa1
    ip netns exec placa ip link set placa1 up
fi
exec ip netns exec placa java "$(dirname "$0")/Placa.java" "$@"
